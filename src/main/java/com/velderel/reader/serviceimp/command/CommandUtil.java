/*
 * Computes and checks the two-byte CRC that frames carry after their leading byte. It also works
 * out a one-byte checksum and converts between byte lists, byte arrays, hex text and integers.
 * crcBytes and crcBytesOf both drop the first byte and pass the rest to crc16, which calls
 * updateCrc once per byte on a shared one-element state array. checkCrc reruns crcBytesOf over a
 * frame minus its last two bytes and compares the result, so a frame finished with crcBytes passes
 * it.
 */
package com.velderel.reader.serviceimp.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.velderel.util.CLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * CRC校验计算工具
 * CRC = 除去首字节 FF 后的 CMDBuffer
 */
public class CommandUtil {
    /**
     * Needs at least one element, because an empty list gives a negative array size. The CRC is
     * returned high byte first, so 0x1234 becomes {0x12, 0x34}.
     */
    public static byte[] crcBytes(List<Byte> bytesValue) {
        byte[] bytes = new byte[bytesValue.size() - 1];

        for (int i = 0; i < (bytesValue.size() - 1); i++) {
            bytes[i] = bytesValue.get(i + 1);
        }
        int crc = crc16(bytes, (short) (bytes.length));
        byte[] resData = new byte[2];
        resData[0] = (byte) ((crc & 0xFF00) >> 8);
        resData[1] = (byte) (crc & 0xFF);
        return resData;
    }

    /**
     * CRC校验计算 除去首字节后的 CMDBuffer
     */
    public static byte[] crcBytesOf(byte[] bytes) {
        byte[] bys = new byte[bytes.length - 1];

        for (int i = 0; i < bytes.length - 1; i++) {
            bys[i] = bytes[i + 1];
        }
        int crc = crc16(bys, (short) (bys.length));
        byte[] resData = new byte[2];
        resData[0] = (byte) ((crc & 0xFF00) >> 8);
        resData[1] = (byte) (crc & 0xFF);
        return resData;
    }

    /**
     * CRC校验计算 验证CRC
     */
    public static boolean checkCrc(byte[] bytes) {
        // Needs at least three bytes. The last two hold the expected CRC and crcBytesOf skips the
        // first one, so a three-byte frame hashes an empty range.
        byte[] values = new byte[bytes.length - 2];
        System.arraycopy(bytes, 0, values, 0, values.length);
        byte[] crcBytes = crcBytesOf(values);
        if (crcBytes[0] == bytes[bytes.length - 2] && crcBytes[1] == bytes[bytes.length - 1]) {
            CLog.d("CmdUtil", "CheckCRC_bytes : true");
            return true;
        } else {
            CLog.d("CmdUtil", "CheckCRC_bytes : false");
        }
        return false;
    }

    /**
     * The state starts at -1, which has bit 15 set, so the first bit step always XORs and masks to
     * 16 bits; after that the state stays in 0..0xFFFF. An empty buffer skips the loop and returns
     * -1, which splits to FF FF.
     */
    static int crc16(byte[] buf, short data_len) {
        int[] crc16 = new int[]{-1, 0x0000};
        for (short i = 0; i < data_len; i++) {
            updateCrc(crc16, 0x1021, buf[i]);
        }
        return crc16[0];
    }

    /**
     * Shifts the eight bits of b into the low end of the state, most significant bit first, and
     * XORs the polynomial whenever the bit pushed out of position 15 was 1.
     */
    static void updateCrc(int[] crc16, int XorPolynomial_CCITT, short b) {
        int i;
        int DataBit;
        int CrcBit;
        short value = 0x0080;
        // 转成无符号数
        if (b < 0) {
            // A byte arrives sign-extended, so 0xF0 comes in as -16; adding 256 restores 240.
            b = (short) (256 + b);
        }
        b = (short) (b & 0x00FF);
        for (i = 0; i < 8; i++) {
            if ((crc16[0] & 0xffff & 0x8000) > 0) {
                CrcBit = 1;
            } else
                CrcBit = 0;
            crc16[0] = crc16[0] << 1;
            if ((b & value) > 0)
                DataBit = 1;
            else
                DataBit = 0;
            crc16[0] = crc16[0] | DataBit;
            if (CrcBit > 0) {
                crc16[0] = (crc16[0] ^ XorPolynomial_CCITT) & 0xffff;
            }
            value = (short) (value >> 1);
        }
    }

    /**
     * list<Byte>转byte数组
     */
    public static byte[] toByteArray(List<Byte> enc) {
        byte[] res = new byte[enc.size()];

        for (int i = 0; i < enc.size(); i++) {
            res[i] = enc.get(i);
        }
        return res;
    }

    /**
     * list<Byte>转十六进制String
     */
    public static String toHexString(List<Byte> enc) {
        String stmp;
        StringBuilder sb = new StringBuilder("");
        if (enc != null && enc.size() > 0) {
            for (int n = 0; n < enc.size(); n++) {
                // The & 0xFF stops negative bytes from printing as eight digits. Output is
                // lowercase with a padding zero, so 0x0A gives 0a, and a null or empty list gives
                // an empty string.
                stmp = Integer.toHexString(enc.get(n) & 0xFF);
                if (stmp.length() < 2)
                    sb.append(0);
                sb.append(stmp);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * byte[]转大写十六进制String
     */
    public static String bytesToHexUpper(byte[] bb) {
        String stmp;
        StringBuilder sb = new StringBuilder("");
        if (bb != null && bb.length > 0) {
            for (int n = 0; n < bb.length; n++) {
                stmp = Integer.toHexString(bb[n] & 0xFF).toUpperCase();
                if (stmp.length() < 2)
                    sb.append(0);
                sb.append(stmp);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * byte[]前两字节转int类型
     */
    public static int bytesToInt(byte[] data) {
        // Reads the first two bytes as a big-endian unsigned value, so {0x01, 0x2C} gives 300.
        int a = data[0] & 0xff;
        int b = data[1] & 0xff;
        return (a << 8) | b;
    }

    public static int unsignedByte(byte data){
        return data & (0xFF);
    }

    /**
     * int低16位转两字节List
     */
    public static List<Byte> shortToBytes(int value) {
        List<Byte> bytes = new ArrayList<>();
        // Only the low 16 bits survive, high byte first: 300 gives [0x01, 0x2C] and 0x12345 gives
        // [0x23, 0x45].
        bytes.add((byte) ((value >> 8) & 0xFF));
        bytes.add((byte) (value & 0xFF));
        return bytes;
    }

    /**
     * byte[]转汉字
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String toUtf8String(byte[] bytes) {
        if (bytes == null)
            return null;
        else {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * 验证数据包检验和
     */
    public static boolean verifyChecksum(byte[] bytes) {
        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += bytes[i];
        }
        // The last byte must be the negation of the sum of the others, so the packet adds to zero
        // modulo 256; for example, 01 02 needs FD.
        return (byte) (~sum + 1) == bytes[bytes.length - 1];
    }

    /**
     * 计算并返回检验和
     */
    public static byte computeChecksum(List<Byte> bytes) {
        int sum = 0;
        for (int i = 0; i < bytes.size(); i++) {
            sum += bytes.get(i);
        }
        // Uses the same rule as verifyChecksum, so appending this byte makes the list pass it.
        return (byte) (~sum + 1);
    }

    /**
     * 16进制字符串转数据
     */
    public static List<Byte> hexToBytes(String hexvalue) {
        byte byteValue;
        List<Byte> bytes = new ArrayList<>();
        if (hexvalue == null || hexvalue.equals("")) {
            return bytes;
        }
        String hexvalues = hexvalue.toUpperCase();
        // An odd trailing character is dropped, so "0116" gives [0x01, 0x16] and "011" gives
        // [0x01].
        int byteSize = hexvalues.length() / 2;
        char[] hexChars = hexvalues.toCharArray();
        for (int i = 0; i < byteSize; i++) {
            byteValue = (byte) (hexCharValue(hexChars[2 * i]) << 4 | hexCharValue(hexChars[2 * i + 1]));
            bytes.add(byteValue);
        }
        return bytes;
    }

    private static byte hexCharValue(char ch) {
        String HEXCHARS = "0123456789ABCDEF";
        // Characters outside 0-9 and A-F give -1, because indexOf finds no match.
        return (byte) (HEXCHARS.indexOf(ch));
    }
}
