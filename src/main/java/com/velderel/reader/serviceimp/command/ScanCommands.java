/*
 * Builds the doScan request as a byte array: byte 0xFF, byte 0x02, command code 0401, a zero
 * length field with no payload, then two check bytes.
 */
package com.velderel.reader.serviceimp.command;

import com.velderel.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ScanCommands
 * @Description: 扫描命令
 */
public class ScanCommands extends BaseCommand {

    /**
     * 0xFF 0x02 0x0401 0x0000 crcb0 crcb1 命令：doScan
     *
     * @return 命令
     */
    public static byte[] startScan() {
        List<Byte> cmdData = new ArrayList<Byte>();
        cmdData.add((byte) 0xFF);
        cmdData.add((byte) 0x02);
        cmdData.addAll(CommandUtil.hexToBytes("0401"));
        cmdData.addAll(CommandUtil.hexToBytes("0000"));
        // The check bytes are computed over every byte added so far, so they must come after the
        // header and before being appended.
        byte[] bytes = CommandUtil.crcBytes(cmdData);
        cmdData.add(bytes[0]);
        cmdData.add(bytes[1]);

        CLog.d("CmdScan", "doScan : " + CommandUtil.toHexString(cmdData));
        return CommandUtil.toByteArray(cmdData);
    }
}
