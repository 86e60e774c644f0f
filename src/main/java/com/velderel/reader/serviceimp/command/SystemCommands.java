/*
 * Builds system-control request frames for the reader. Each method adds byte 0xFF, a 0x00 byte, a
 * command code and a length field, then any payload. It then appends the two check bytes that
 * CommandUtil.crcBytes computes over all preceding bytes, logs the frame in hex and returns it as
 * a byte array. Only setReaderCurrentType carries a payload.
 */
package com.velderel.reader.serviceimp.command;

import com.velderel.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SystemCommands
 * @Description: 与系统预留/配置参数命令
 */
public class SystemCommands extends BaseCommand {

	/**
	 * 0xFF 0x00 0x0001 0x0000 Crcb0 Crcb1。命令：ReaderCtrl_Heart 0x0001
	 */
	public static byte[] heartbeat() {
		// Heartbeat frame: command 0001 with an empty payload, so the length field is 0000.
		List<Byte> cmdData = new ArrayList<Byte>();
		cmdData.add((byte) 0xFF);
		cmdData.add((byte) 0x00);
		cmdData.addAll(CommandUtil.hexToBytes("0001"));
		cmdData.addAll(CommandUtil.hexToBytes("0000"));
		byte[] bytes = CommandUtil.crcBytes(cmdData);
		cmdData.add(bytes[0]);
		cmdData.add(bytes[1]);

		CLog.d("CmdBT", "ReaderCtrl_Heart : " + CommandUtil.toHexString(cmdData));
		return CommandUtil.toByteArray(cmdData);
	}

	/**
	 * 0xFF 0x00 0x0005 0x0000 CRC1 CRC2。命令：ReaderCtrl_getPower
	 */
	public static byte[] getReaderPower() {
		// Same layout as the heartbeat, with command 0005.
		List<Byte> cmdData = new ArrayList<Byte>();
		cmdData.add((byte) 0xFF);
		cmdData.add((byte) 0x00);
		cmdData.addAll(CommandUtil.hexToBytes("0005"));
		cmdData.addAll(CommandUtil.hexToBytes("0000"));
		byte[] bytes = CommandUtil.crcBytes(cmdData);
		cmdData.add(bytes[0]);
		cmdData.add(bytes[1]);

		CLog.d("CmdBT", "ReaderCtrl_getPower : " + CommandUtil.toHexString(cmdData));
		return CommandUtil.toByteArray(cmdData);
	}

	/**
	 * 0xFF 0x00 0x0004 Len PacketID Crcb0 Crcb1
	 * 命令：set_reader_current_type
	 * 0x0004
	 * Len:0x00 0x01
	 * PacketID: 设备类型
	 */
	public static byte[] setReaderCurrentType(byte packetID) {
		List<Byte> cmdData = new ArrayList<Byte>();
		cmdData.add((byte) 0xFF);
		cmdData.add((byte) 0x00);
		cmdData.addAll(CommandUtil.hexToBytes("0004"));
		// Length field 1 matches the single packetID byte that follows; a longer payload would
		// need a different value here.
		cmdData.addAll(CommandUtil.shortToBytes(1));
		cmdData.add(packetID);

		// The check bytes also cover the payload, so they are computed only after packetID is
		// added.
		byte[] bytes = CommandUtil.crcBytes(cmdData);
		cmdData.add(bytes[0]);
		cmdData.add(bytes[1]);

		CLog.d("CmdBT", "set_reader_current_type : " + CommandUtil.toHexString(cmdData));
		return CommandUtil.toByteArray(cmdData);
	}

	/**
	 * 0xFF 0x00 0x0006 0x0000 CRC1 CRC2
	 * 命令：dataReceptionCompleted
	 */
	public static byte[] dataReceptionCompleted() {
		List<Byte> cmdData = new ArrayList<Byte>();
		cmdData.add((byte) 0xFF);
		cmdData.add((byte) 0x00);
		// Command 0006, again with an empty payload.
		cmdData.addAll(CommandUtil.hexToBytes("0006"));
		cmdData.addAll(CommandUtil.hexToBytes("0000"));
		byte[] bytes = CommandUtil.crcBytes(cmdData);
		cmdData.add(bytes[0]);
		cmdData.add(bytes[1]);

		CLog.d("CmdBT", "dataReceptionCompleted : " + CommandUtil.toHexString(cmdData));
		return CommandUtil.toByteArray(cmdData);
	}
}
