/*
 * Builds the byte frames sent to the UHF module, with one static method per command. Each method
 * starts a list with FF 01, appends a two-byte command code parsed from hex, and gets the
 * parameter bytes from CommandParams. It writes their count as a big-endian 16-bit length, appends
 * the parameters, then appends the CRC from CommandUtil.crcBytes, logs the frame as hex and
 * returns it as an array. Only tidInventory skips CommandParams, writing a fixed zero length with
 * no parameters. The CRC covers every byte after the leading FF, which is the same range
 * CommandUtil.checkCrc recomputes.
 */
package com.velderel.reader.serviceimp.command;

import com.velderel.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 组装 UHF 模块命令帧：FF 01 + 命令码 + 参数长度 + 参数 + CRC
 */
public class UhfCommands extends BaseCommand
{
    /**
     * Command code 0110. If resetParams returned no bytes, the frame would be FF 01 01 10 00 00
     * followed by two CRC bytes, eight bytes in all.
     */
    public static byte[] reset() {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0110"));
        List<Byte> bPS = CommandParams.resetParams();
        // The length word is taken from the finished parameter list, so it matches the bytes
        // appended next; only the low 16 bits of the size are kept.
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        // The CRC must be computed after the length and parameters are in place, and its bytes
        // must be appended last. A byte added after this call would fall outside the CRC, and
        // checkCrc over all but the last two bytes would then fail.
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        // The log shows the whole frame, CRC included, in lowercase hex.
        CLog.d("CmdUHF", "cmd_reset : " + CommandUtil.toHexString(bCMD));
        // toByteArray copies the list into a new array sized to the frame.
        return CommandUtil.toByteArray(bCMD);
    }

    /**
     * Command code 0112. Its parameter bytes and length word come from firmwareVersionParams.
     */
    public static byte[] getFirmwareVersion() {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0112"));
        List<Byte> bPS = CommandParams.firmwareVersionParams();
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        // The later methods repeat this header, length, parameters and CRC sequence; only the code
        // and the parameter source change.
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "cmd_get_firmware_version : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    //设置输出功率
    public static byte[] setOutputPower(byte power) {
        // Command code 0116. power is handed to CommandParams unchanged.
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0116"));
        // The number of bytes setOutputPowerParams builds from power sets the length word, so the
        // length is not assumed to be one.
        List<Byte> bPS = CommandParams.setOutputPowerParams(power);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "cmd_set_output_power : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    //获取输出功率
    public static byte[] getOutputPower() {
        // Command code 0117, with the parameters from getOutputPowerParams.
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0117"));
        List<Byte> bPS = CommandParams.getOutputPowerParams();
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "cmd_get_output_power : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }


    //轮询
    public static byte[] realtimeInventory(byte qValue) {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0102"));
        // Command code 0102 carries only what realtimeInventoryParams builds from qValue.
        List<Byte> bPS = CommandParams.realtimeInventoryParams(qValue);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "realtimeInventory : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    //动态盘存
    public static byte[] sessionInventory(byte session, byte InAntenna, byte Qvalue) {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0103"));
        // Command code 0103. The session, antenna and Q values are handed on in the same order
        // they arrive.
        List<Byte> bPS = CommandParams.sessionInventoryParams(session,InAntenna, Qvalue);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "sessionInventory : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    //tid盘存，参数长度固定为 0000
    public static byte[] tidInventory() {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("012C"));
        // There is no CommandParams call here. The length is hard-coded as 00 00 and no parameter
        // bytes follow, so the frame is always FF 01 01 2C 00 00 plus two CRC bytes.
        bCMD.addAll(CommandUtil.hexToBytes("0000"));
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "tidInventory : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] setAccessEPCMatch(byte epcMatchLen, byte[] epc) {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0109"));
        // Command code 0109. epcMatchLen and the epc array go to setAccessEpcMatchParams, whose
        // output size sets the length word.
        List<Byte> bPS = CommandParams.setAccessEpcMatchParams(epcMatchLen, epc);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "setAccessEPCMatch : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] getAccessEPCMatch() {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("010A"));
        // Command code 010A, one above setAccessEPCMatch's 0109.
        List<Byte> bPS = CommandParams.getAccessEpcMatchParams();
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "getAccessEPCMatch : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }


    //tagSelected
    public static byte[] selectTag(byte option, byte[] tagData) {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("010F"));
        // Command code 010F. option and tagData go to tagSelectedParams.
        List<Byte> bPS = CommandParams.tagSelectedParams(option, tagData);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "tagSelected : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] clearTagSelected() {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);

        // Command code 010E, one below selectTag's 010F.
        bCMD.addAll(CommandUtil.hexToBytes("010E"));
        List<Byte> bPS = CommandParams.clearTagSelectedParams();
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "clearTagSelected : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] read(byte memBank, byte[] wordAddr, byte wordCnt, byte[] password) {
        // Command code 0105. The argument order is memBank, wordAddr, wordCnt, password.
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0105"));
        // Two arrays and two single bytes go to readParams, and the length word is whatever size
        // it returns.
        List<Byte> bPS = CommandParams.readParams(memBank, wordAddr, wordCnt, password);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "read : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] write(byte[] password, byte memBank, byte[] wordAddr, byte wordCnt, byte[] data) {
        // Command code 0106. The argument order differs from read: password comes first, followed
        // by memBank, wordAddr, wordCnt and the data.
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0106"));
        // As in read, the length word is whatever size writeParams returns for these five
        // arguments.
        List<Byte> bPS = CommandParams.writeParams(password, memBank, wordAddr, wordCnt, data);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "write : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] lock(byte[] password, byte lockType, byte memBank) {
        // Command code 0107. lockParams takes the password, the memory bank, then the lock type.
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0107"));
        // This method takes lockType before memBank, but swaps them when calling lockParams, so
        // callers must follow this method's order and not lockParams'.
        List<Byte> bPS = CommandParams.lockParams(password, memBank, lockType);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "lock : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] kill(byte[] password) {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0108"));
        // Command code 0108 carries only what killParams builds from password.
        List<Byte> bPS = CommandParams.killParams(password);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "kill : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }


    //获取模块温度
    public static byte[] getReaderTemperature() {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("011B"));
        // Command code 011B. The parameters come from readerTemperatureParams.
        List<Byte> bPS = CommandParams.readerTemperatureParams();
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "get_reader_temperature : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] getFrequencyRegion() {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0119"));
        // Command code 0119, one above setFrequencyRegion's 0118.
        List<Byte> bPS = CommandParams.getFrequencyRegionParams();
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "get_frequency_region : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }


    public static byte[] setFrequencyRegion(byte area, byte maxFre, byte minFre) {
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0118"));
        // Command code 0118, with area, maxFre and minFre passed in that order.
        // setFrequencyRegionCustom sends the same code, so only the parameter bytes tell the two
        // frames apart.
        List<Byte> bPS = CommandParams.setFrequencyRegionParams(area, maxFre, minFre);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        CLog.d("CmdUHF", "set_frequency_region : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

    public static byte[] setFrequencyRegionCustom(byte freqSpace, byte freqQuantity, byte[] freqs) {
        // Also command code 0118. Here the parameters come from customFrequencyRegionParams, built
        // from the spacing, the quantity and the frequencies.
        List<Byte> bCMD = new ArrayList<>();
        bCMD.add((byte) 0xFF);
        bCMD.add((byte) 0x01);
        bCMD.addAll(CommandUtil.hexToBytes("0118"));
        // freqQuantity and the freqs array are passed separately, and customFrequencyRegionParams
        // decides how they are laid out.
        List<Byte> bPS = CommandParams.customFrequencyRegionParams(freqSpace, freqQuantity, freqs);
        bCMD.addAll(CommandUtil.shortToBytes(bPS.size()));
        bCMD.addAll(bPS);
        byte[] temp = CommandUtil.crcBytes(bCMD);
        bCMD.add(temp[0]);
        bCMD.add(temp[1]);
        // This log tag differs from setFrequencyRegion's. In the log, it is the only way to tell
        // the two 0118 frames apart without decoding their parameters.
        CLog.d("CmdUHF", "set_frequency_region_custrom : " + CommandUtil.toHexString(bCMD));
        return CommandUtil.toByteArray(bCMD);
    }

}
