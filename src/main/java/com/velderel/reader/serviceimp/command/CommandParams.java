package com.velderel.reader.serviceimp.command;

import com.velderel.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CommandParams
 * @Description: 构造RFID命令的字节集合。
 */

public class CommandParams extends BaseCommand {
    /**
     * A0 03 01 70 ck
     * 复位RFID模块。
     *
     * @return 返回字节集合。
     */
    static List<Byte> resetParams() {
        // Frame layout: A0, Len, 01, command, parameters, checksum. Len counts the bytes after
        // itself, checksum included: here 01, 70 and ck give 03.
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x03);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x70);
        // The checksum covers every byte already in the list, so it must be the last element
        // added.
        cmdData.add(CommandUtil.computeChecksum(cmdData));

        return cmdData;
    }


    /**
     * A0 03 01 72 ck
     *
     * @return 返回字节集合
     */
    static List<Byte> firmwareVersionParams() {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x03);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x72);

        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    static List<Byte> setOutputPowerParams(byte power) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x04);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x76);
        cmdData.add(power);
        cmdData.add(CommandUtil.computeChecksum(cmdData));

        return cmdData;
    }

    /**
     * A0 03 01 77 ck
     */
    static List<Byte> getOutputPowerParams() {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x03);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x77);
        cmdData.add(CommandUtil.computeChecksum(cmdData));

        return cmdData;
    }

    /**
     * 实时盘存。
     * A0 04 01 89 mode ck
     *
     * @param mode 模式
     */
    static List<Byte> realtimeInventoryParams(byte mode) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x04);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x89);
        cmdData.add(mode);
        cmdData.add(CommandUtil.computeChecksum(cmdData));

        return cmdData;
    }

    /**
     * 自定义session盘存。
     */
    static List<Byte> sessionInventoryParams(byte session, byte InAntenna, byte Qvalue) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x06);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x8B);
        cmdData.add(session);
        cmdData.add(InAntenna);
        cmdData.add(Qvalue);
        cmdData.add(CommandUtil.computeChecksum(cmdData));

        return cmdData;
    }

    /**
     * 设置访问EPC匹配。
     * A0 Len 01 85 Addr Num Data CHK
     *
     * @param wordAddress 写入地址
     * @param epc         要匹配的EPC
     */
    static List<Byte> setAccessEpcMatchParams(byte wordAddress, byte[] epc) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        // Len covers 01, 85, address and count (4 bytes), the EPC, and the checksum; a 4-byte EPC
        // gives 4 + 4 + 1 = 9.
        int Len = 4 + epc.length + 1;
        cmdData.add((byte) Len);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x85);
        cmdData.add(wordAddress);
        cmdData.add((byte) epc.length);
        for (int i = 0; i < epc.length; i++) {
            cmdData.add(epc[i]);
        }

        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * A0 03 01 86 ck
     * 获取访问EPC匹配。
     */
    static List<Byte> getAccessEpcMatchParams() {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x03);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x86);
        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }


    /**
     * 设置标签选择规则。
     * A0 Len 01 98 01 00 00 01 PtBase BitLen EPC 00 CHK
     * EPC最多取31字节。
     *
     * @param ptBase  起始参数
     * @param epcBits EPC字节
     */
    static List<Byte> tagSelectedParams(byte ptBase, byte[] epcBits) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        // Len covers 8 fixed bytes, the EPC counted as at most 31 bytes, the trailing 00 and the
        // checksum; a 12-byte EPC gives 8 + 12 + 1 + 1 = 22.
        int Len = 8 + (epcBits.length < 32 ? epcBits.length : 31) + 1 + 1;
        cmdData.add((byte) Len);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x98);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x00);
        cmdData.add((byte) 0x00);
        cmdData.add((byte) 0x01);
        cmdData.add(ptBase);
        // The length is sent in bits: 12 EPC bytes give 96. Longer EPCs report 0xF8, which is 31 *
        // 8 = 248.
        if (epcBits.length < 32) {
            cmdData.add((byte) (epcBits.length * 8));
        } else {
            cmdData.add((byte) 0xF8);
        }

        for (int i = 0; i < epcBits.length; i++) {
            if (i > 30) {
                break;
            }
            cmdData.add(epcBits[i]);
        }
        cmdData.add((byte) 0x00);
        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * 清除标签选择规则。
     * A0 04 01 98 00 CHK
     */
    static List<Byte> clearTagSelectedParams() {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x04);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x98);
        cmdData.add((byte) 0x00);

        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * 读标签数据区的命令。
     * A0 0B 01 87 MemBank WordAddr WordCnt Pwd CHK
     *
     * @param password 访问密码
     * @return 一个字节组命令
     */
    static List<Byte> readParams(byte memBank, byte[] wordAddr, byte wordCnt, byte[] password) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        // The length byte is fixed at 0x0B. It matches the frame only when wordAddr and password
        // together hold 6 bytes (01, 87, memBank, wordCnt and the checksum make up the other 5).
        cmdData.add((byte) 0x0B);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x87);
        cmdData.add(memBank);
        for (int i = 0; i < wordAddr.length; i++) {
            cmdData.add(wordAddr[i]);
        }
        cmdData.add(wordCnt);
        for (int i = 0; i < password.length; i++) {
            cmdData.add(password[i]);
        }
        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * Cmd_Write_Words
     * 向标签写入字数据的命令。
     * A0 Len 01 88 Pwd MemBank WordAddr WordCnt Data CHK
     * 数据长度不等于WordCnt*2时返回空集合。
     *
     * @param password    访问密码。
     * @param memBank     存储区。
     * @param wordAddr    写入起始字地址。
     * @param wordCnt     写入的字数。
     * @param dataContent 要写入的数据，长度必须为WordCnt*2。
     * @return 一个字节组命令
     */
    static List<Byte> writeParams(byte[] password, byte memBank, byte[] wordAddr, byte wordCnt, byte[] dataContent) {
        List<Byte> cmdData = new ArrayList();
        // Data must be exactly two bytes per word; for example, wordCnt 2 needs 4 data bytes. On a
        // mismatch an empty list is returned, not a frame.
        if (wordCnt * 2 != dataContent.length) {
            CLog.e("Cmd", "cmd_write: Data length is not equal WordCnt*2");
            return cmdData;
        }
        cmdData.add((byte) 0xA0);
        // Len assumes password and wordAddr together hold 6 bytes, plus 01, 88, memBank, wordCnt,
        // the data and the checksum.
        int Len = 10 + dataContent.length + 1;
        cmdData.add((byte) Len);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x88);
        for (int i = 0; i < password.length; i++) {
            cmdData.add(password[i]);
        }
        cmdData.add(memBank);
        for (int i = 0; i < wordAddr.length; i++) {
            cmdData.add(wordAddr[i]);
        }
        cmdData.add(wordCnt);
        for (int i = 0; i < dataContent.length; i++) {
            cmdData.add(dataContent[i]);
        }

        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * 上锁指定的存储区。
     * A0 09 01 83 Pwd MemBank LockType CHK
     *
     * @param pwd         访问密码。
     * @param memBank     存储区参数
     * @param lockType    作用类型
     * @return 一个字节组
     */
    static List<Byte> lockParams(byte[] pwd, byte memBank, byte lockType) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        // The fixed length 09 matches the frame only with a 4-byte pwd.
        cmdData.add((byte) 0x09);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x83);
        for (int i = 0; i < pwd.length; i++) {
            cmdData.add(pwd[i]);
        }
        cmdData.add(memBank);
        cmdData.add(lockType);

        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * 销毁标记。<br>
     * A0 07 01 84 Pwd CheckSum
     *
     * @param Pwd 访问密码
     */
    static List<Byte> killParams(byte[] Pwd) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        // The fixed length 07 matches the frame only with a 4-byte Pwd.
        cmdData.add((byte) 0x07);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x84);
        for (int i = 0; i < Pwd.length; i++) {
            cmdData.add(Pwd[i]);
        }
        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }


    /**
     * 获取模块温度
     * A0 03 01 7B ck
     */
    public static List<Byte> readerTemperatureParams() {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x03);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x7B);
        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
    * 获取工作频率
    * A0 03 01 79 CHK
    */
    public static List<Byte> getFrequencyRegionParams() {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x03);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x79);
        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * 设置工作频率
     * A0 06 01 78 Area MaxFre MinFre CHK
     * 参数：
     * Area:频率区域
     * MaxFre:最高频率
     * MinFre:最低频率
     */
    public static List<Byte> setFrequencyRegionParams(byte area,byte maxFre,byte minFre) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        cmdData.add((byte) 0x06);
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x78);
        cmdData.add(area);
        cmdData.add(maxFre);
        cmdData.add(minFre);
        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

    /**
     * 设置自定义工作频率
     * A0 Len 01 78 04 FreqSpace FreqQuantity Freqs CHK
     * 参数：
     * 子类型号：0x04
     * FreqQuantity：频点数量
     */
    public static List<Byte> customFrequencyRegionParams(byte freqSpace,byte freqQuantity, byte[] freqs) {
        List<Byte> cmdData = new ArrayList();
        cmdData.add((byte) 0xA0);
        // Len covers 01, 78, 04, freqSpace, freqQuantity and the checksum (6 bytes), and the values.
        cmdData.add((byte) (0x06 + freqs.length));
        cmdData.add((byte) 0x01);
        cmdData.add((byte) 0x78);
        cmdData.add((byte) 0x04);
        cmdData.add(freqSpace);
        cmdData.add(freqQuantity);

        for (int i = 0; i < freqs.length; i++) {
            cmdData.add(freqs[i]);
        }

        cmdData.add(CommandUtil.computeChecksum(cmdData));
        return cmdData;
    }

}
