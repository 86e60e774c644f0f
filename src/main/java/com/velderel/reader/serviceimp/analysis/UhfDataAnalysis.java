/*
 * Parses framed UHF reader replies and routes each one to its callback interface. Most dispatchers
 * check the frame in the same order: header byte 0xA0 at index 0, then a length byte at index 1
 * equal to the count of bytes after it, then CommandUtil.verifyChecksum. A frame that fails is
 * either logged and dropped or reported with the code 0xFF. In the inventory and tag-operation
 * dispatchers, a frame whose length byte is 4 carries only an error code at index 4. The
 * tag-result parsers call isTagDataInBounds before slicing the variable-length block that starts
 * at index 7.
 */
package com.velderel.reader.serviceimp.analysis;

import android.os.RemoteException;

import com.velderel.reader.service.uhf.IFirmwareVersionCallback;
import com.velderel.reader.service.uhf.IGetAccessEpcMatchCallback;
import com.velderel.reader.service.uhf.IGetFrequencyRegionCallback;
import com.velderel.reader.service.uhf.IGetOutPutPowerCallback;
import com.velderel.reader.service.uhf.IInventoryCallback;
import com.velderel.reader.service.uhf.IKillCallback;
import com.velderel.reader.service.uhf.ILockCallback;
import com.velderel.reader.service.uhf.IReadCallback;
import com.velderel.reader.service.uhf.IReaderTemperatureCallback;
import com.velderel.reader.service.uhf.IResetCallback;
import com.velderel.reader.service.uhf.ISetAccessEpcMatchCallback;
import com.velderel.reader.service.uhf.ISetFrequencyRegionCallback;
import com.velderel.reader.service.uhf.ISetOutPutPowerCallback;
import com.velderel.reader.service.uhf.ITagSelectCallback;
import com.velderel.reader.service.uhf.IWriteCallback;
import com.velderel.reader.serviceimp.command.CommandUtil;
import com.velderel.util.CLog;

/**
 * 超高频UHF数据解析器
 */
public class UhfDataAnalysis {
    /**
     * Chooses one of three reply shapes by the length byte. 0x0A gives a fixed 4-byte value for
     * success, and 0x04 gives an error code for failed. Any other frame of at least 9 bytes is a
     * tag record for tagResponse. Malformed frames are only logged, so the callback hears nothing
     * about them.
     */
    public static void dispatchInventory(IInventoryCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            CLog.e("DatasAnalysisUHF","InventorydatasAnalysis : "+ CommandUtil.bytesToHexUpper(datas));
            return;
        }
        // Byte 1 counts every byte after itself, so a 12-byte frame must carry 10 here.
        // unsignedByte keeps counts above 127 from comparing as negative.
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            CLog.e("DatasAnalysisUHF","InventorydatasAnalysis : "+ CommandUtil.bytesToHexUpper(datas));
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            CLog.e("DatasAnalysisUHF","InventorydatasAnalysis : "+CommandUtil.bytesToHexUpper(datas));
            return;
        }
        // Length byte 0x0A means a 12-byte frame, and the 4 bytes at indices 7 to 10 are passed
        // on.
        if (datas[1]==(byte)0X0A) {
            byte address =datas[4];
            byte [] antPower=new byte[2];
            System.arraycopy(datas,5,antPower,0, antPower.length);
            byte [] epc=new byte[4];
            System.arraycopy(datas,7,epc,0, epc.length);
            if (cb!=null){
                try {
                    cb.success(epc);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                CLog.e("DatasAnalysisUHF","InventorydatasAnalysis cb is NULL ");
            }
            return;
        }else if(datas[1]==(byte)0X04){
            //无标签返回
            byte errorCode=datas[4];
            // A length byte of 4 means a 6-byte frame whose only payload is the code at index 4.
            if (cb!=null){
                try {
                    cb.failed(errorCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                CLog.e("DatasAnalysisUHF","InventorydatasAnalysis cb is NULL ");
            }
            return;
        }
        // The tag-record layout needs indices 0 to 6 plus the two final bytes, so a frame under 9
        // bytes is rejected.
        if (datas.length<9){
            CLog.e("DatasAnalysisUHF","InventorydatasAnalysis : "+CommandUtil.bytesToHexUpper(datas));
            return;
        }
        ///开始枚举标签EPC返回
        byte address =datas[4];
        byte [] antPower=new byte[2];
        System.arraycopy(datas,5,antPower,0, antPower.length);
        // The EPC is everything between index 7 and the last two bytes, which is the frame length
        // minus 9. A 21-byte frame gives 12 EPC bytes at indices 7 to 18, with RSSI at index 19.
        byte [] epc=new byte[datas.length-1-1-1-1-1-2-1-1];
        System.arraycopy(datas,7,epc,0, epc.length);
        byte rssi=datas[datas.length-2];
        if (cb!=null){
            try {
                cb.tagResponse(antPower,epc,rssi);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            CLog.e("DatasAnalysisUHF","InventorydatasAnalysis cb is NULL ");
        }
    }

    /**
     * Branches on the byte at index 3. 0x8B carries a fixed 4-byte value for success. 0x81 carries
     * either an error code or a full tag record, split into PC, EPC and TID for tagResponseTID. A
     * valid frame with any other byte at index 3 makes no callback, and malformed frames are only
     * logged.
     */
    public static void dispatchTidInventory(IInventoryCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            CLog.e("DatasAnalysisUHF","TidInventorydatasAnalysis : "+ CommandUtil.bytesToHexUpper(datas));
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            CLog.e("DatasAnalysisUHF","TidInventorydatasAnalysis : "+ CommandUtil.bytesToHexUpper(datas));
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            CLog.e("DatasAnalysisUHF","TidInventorydatasAnalysis : "+CommandUtil.bytesToHexUpper(datas));
            return;
        }

        if (datas[3]==(byte)0X8B){//枚举结果返回
            byte [] tid=new byte[4];
            System.arraycopy(datas,7,tid,0,tid.length);
            try {
                cb.success(tid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (datas[3]==(byte)0X81){//读取标签结果
            // A length byte of 4 means this 0x81 reply holds only an error code.
            if (datas[1]==(byte)0X04){
                byte errorcode=datas[4];
                try {
                    cb.failed(errorcode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }
            // With lastOffset 2, the check guarantees that index 7 + block length + 2 exists,
            // which is the state byte read below. It also checks that the TID length fits inside
            // the block.
            if (!isTagDataInBounds(datas,2,true)){
                CLog.e("DatasAnalysisUHF","TidInventorydatasAnalysis : "+CommandUtil.bytesToHexUpper(datas));
                return;
            }
            byte [] antPower=new byte[2];
            System.arraycopy(datas,4,antPower,0, antPower.length);
            byte EPClenth=datas[6];//pc+epc+crc
            // The byte right after the block gives the TID length. The block holds PC, EPC, CRC
            // and then TID, so the EPC gets what is left after 2+2+TID bytes. With a 20-byte block
            // and TID length 4, PC is block bytes 0-1, EPC is 2-13, CRC is 14-15 and TID is 16-19.
            byte tidLenth=datas[1+6+EPClenth];
            byte [] epcDatas=new byte[EPClenth];
            System.arraycopy(datas,7,epcDatas,0, epcDatas.length);
            byte [] pc=new byte[2];
            System.arraycopy(epcDatas,0, pc,0, pc.length);
            byte [] epc=new byte[EPClenth-2-2-tidLenth];
            System.arraycopy(epcDatas,2, epc,0, epc.length);
            byte [] crc=new byte[2];
            System.arraycopy(epcDatas,pc.length+epc.length, crc,0, crc.length);
            byte [] tid=new byte[tidLenth];
            System.arraycopy(epcDatas,pc.length+epc.length+crc.length, tid,0, tid.length);
            // RSSI is read two bytes past the block's end and state three bytes past it. For a
            // 20-byte block at index 7, these are indices 28 and 29.
            byte rssi=datas[7+EPClenth+1];
            byte state=datas[7+EPClenth+1+1];
            //读取标签结果
            try {
                cb.tagResponseTID(pc,epc,tid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Splits a bare payload that has no header, length or checksum. The first 2 bytes become the
     * PC and the rest become the EPC, and the TID is passed as null. The payload needs at least 2
     * bytes, or arraycopy throws.
     */
    public static void dispatchPlainTidInventory(IInventoryCallback cb,byte[] datas){
        byte [] pc=new byte[2];
        System.arraycopy(datas,0,pc,0,pc.length);
        byte [] epc=new byte[datas.length-pc.length];
        System.arraycopy(datas,2,epc,0,epc.length);
        try {
            cb.tagResponseTID(pc,epc,null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports 0xFF through response for a frame that fails the header, length or checksum check.
     * Otherwise it passes on the status byte at index 4 unchanged.
     */
    public static void dispatchTagSelect(ITagSelectCallback cb,byte[] datas){
        //标签选择
        if (datas[0]!=(byte)0XA0){
            try {
                cb.response((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.response((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.response((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }else {
            try {
                cb.response(datas[4]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Parses a tag-read reply with the same layout as the 0x81 branch of dispatchTidInventory and
     * passes PC, EPC and TID to success. Every failure reaches failed. The code is 0xFF for a
     * malformed frame or one that fails isTagDataInBounds, or the device code at index 4 when the
     * length byte is 4.
     */
    public static void dispatchRead(IReadCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (datas[1]==(byte)0X04){
            byte errorcode=datas[4];
            try {
                cb.failed(errorcode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!isTagDataInBounds(datas,2,true)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        byte [] antPower=new byte[2];
        System.arraycopy(datas,4,antPower,0, antPower.length);
        byte EPClenth=datas[6];//pc+epc+crc
        // The slicing is the same as the TID inventory path: the block at index 7 holds PC, EPC,
        // CRC and TID, and the TID length is in the byte after it.
        byte tidLenth=datas[1+6+EPClenth];
        byte [] epcDatas=new byte[EPClenth];
        System.arraycopy(datas,7,epcDatas,0, epcDatas.length);
        byte [] pc=new byte[2];
        System.arraycopy(epcDatas,0, pc,0, pc.length);
        byte [] epc=new byte[EPClenth-2-2-tidLenth];
        System.arraycopy(epcDatas,2, epc,0, epc.length);
        byte [] crc=new byte[2];
        System.arraycopy(epcDatas,pc.length+epc.length, crc,0, crc.length);
        byte [] tid=new byte[tidLenth];
        System.arraycopy(epcDatas,pc.length+epc.length+crc.length, tid,0, tid.length);
        byte rssi=datas[7+EPClenth+1];
        byte state=datas[7+EPClenth+1+1];
        //读取标签结果
        try {
            cb.success(pc,epc,tid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a write reply whose block has no TID, so the EPC is the block length minus 4. success
     * receives PC, EPC and the RSSI byte. Failures go to failed as in dispatchRead: 0xFF when the
     * frame is malformed or out of bounds, otherwise the code at index 4 of a 6-byte frame.
     */
    public static void dispatchWrite(IWriteCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (datas[1]==(byte)0X04){
            byte errorcode=datas[4];
            try {
                cb.failed(errorcode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // With lastOffset 3, the check guarantees index 10 + block length, where the trailing byte
        // is read below. Byte 6 is read as signed, so block lengths under 4 or at 128 and above
        // are rejected.
        if (!isTagDataInBounds(datas,3,false)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        byte [] antPower=new byte[2];
        System.arraycopy(datas,4,antPower,0, antPower.length);
        byte EPClenth=datas[6];//pc+epc+crc
        byte [] epcDatas=new byte[EPClenth];
        System.arraycopy(datas,7,epcDatas,0, epcDatas.length);
        byte [] pc=new byte[2];
        System.arraycopy(epcDatas,0, pc,0, pc.length);
        // With a 16-byte block, PC is block bytes 0-1, EPC is 2-13 and CRC is 14-15.
        byte [] epc=new byte[EPClenth-2-2];
        System.arraycopy(epcDatas,2, epc,0, epc.length);
        byte [] crc=new byte[2];
        System.arraycopy(epcDatas,pc.length+epc.length, crc,0, crc.length);
        // RSSI comes from the first byte after the block, state from the third and the trailing
        // byte from the fourth. For a 16-byte block at index 7, these are indices 23, 25 and 26.
        byte rssi=datas[6+EPClenth+1];
        byte state=datas[7+EPClenth+1+1];
        byte trailingByte=datas[7+EPClenth+1+1+1];
        //写成功后，只返回PC+EPC+RSSI
        try {
            cb.success(pc,epc,rssi);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same checks, failure codes and slicing as dispatchWrite, and passes PC, EPC and
     * RSSI to success.
     */
    public static void dispatchLock(ILockCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (datas[1]==(byte)0X04){
            byte errorcode=datas[4];
            try {
                cb.failed(errorcode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // As for a write reply, the frame must reach index 10 plus the block length.
        if (!isTagDataInBounds(datas,3,false)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        byte [] antPower=new byte[2];
        System.arraycopy(datas,4,antPower,0, antPower.length);
        byte EPClenth=datas[6];//pc+epc+crc
        byte [] epcDatas=new byte[EPClenth];
        System.arraycopy(datas,7,epcDatas,0, epcDatas.length);
        byte [] pc=new byte[2];
        System.arraycopy(epcDatas,0, pc,0, pc.length);
        byte [] epc=new byte[EPClenth-2-2];
        System.arraycopy(epcDatas,2, epc,0, epc.length);
        byte [] crc=new byte[2];
        System.arraycopy(epcDatas,pc.length+epc.length, crc,0, crc.length);
        byte rssi=datas[6+EPClenth+1];
        byte state=datas[7+EPClenth+1+1];
        byte trailingByte=datas[7+EPClenth+1+1+1];
        try {
            cb.success(pc,epc,rssi);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a kill reply exactly as dispatchWrite and dispatchLock do, with the same failure
     * codes and the same PC, EPC and RSSI result.
     */
    public static void dispatchKill(IKillCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (datas[1]==(byte)0X04){
            byte errorcode=datas[4];
            try {
                cb.failed(errorcode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!isTagDataInBounds(datas,3,false)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        byte [] antPower=new byte[2];
        System.arraycopy(datas,4,antPower,0, antPower.length);
        byte EPClenth=datas[6];//pc+epc+crc
        byte [] epcDatas=new byte[EPClenth];
        System.arraycopy(datas,7,epcDatas,0, epcDatas.length);
        byte [] pc=new byte[2];
        System.arraycopy(epcDatas,0, pc,0, pc.length);
        // A block length of exactly 4 yields an empty EPC, and the bounds check has already ruled
        // out anything shorter.
        byte [] epc=new byte[EPClenth-2-2];
        System.arraycopy(epcDatas,2, epc,0, epc.length);
        byte [] crc=new byte[2];
        System.arraycopy(epcDatas,pc.length+epc.length, crc,0, crc.length);
        byte rssi=datas[6+EPClenth+1];
        byte state=datas[7+EPClenth+1+1];
        byte trailingByte=datas[7+EPClenth+1+1+1];
        try {
            cb.success(pc,epc,rssi);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like dispatchTagSelect. A frame that fails the header, length or checksum check gets
     * 0xFF, and any other frame passes on its status at index 4 unchanged.
     */
    public static void dispatchSetAccessEpcMatch(ISetAccessEpcMatchCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            try {
                cb.response((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.response((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.response((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }else {
            try {
                cb.response(datas[4]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Same validation and 0xFF code as dispatchRead. A valid frame with a non-zero status at byte
     * 4 reports that status; status 0 reports the EPC whose length is byte 5 and that starts at
     * byte 6.
     */
    public static void dispatchGetAccessEpcMatch(IGetAccessEpcMatchCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (datas[4]!=0){
            try {
                cb.failed(datas[4]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // unsignedByte keeps lengths of 128 and up positive, so a length byte of 0x90 makes a
        // 144-byte array rather than a negative size.
        byte [] epc=new byte[CommandUtil.unsignedByte(datas[5])];
        System.arraycopy(datas,6,epc,0, epc.length);
        try {
            cb.success(epc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the bytes at indices 4 and 5 straight to response without any header, length or
     * checksum check. The frame must hold at least 6 bytes.
     */
    public static void dispatchFirmwareVersion(IFirmwareVersionCallback cb,byte[] datas){
        try {
            cb.response(datas[4],datas[5]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a malformed frame reaches failed, with 0xFF. A valid frame goes to success whatever
     * byte is at index 4.
     */
    public static void dispatchSetOutputPower(ISetOutPutPowerCallback cb,byte[] datas){
        if (datas[0]!=(byte)0XA0){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (CommandUtil.unsignedByte(datas[1])!=datas.length-2){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!CommandUtil.verifyChecksum(datas)){
            try {
                cb.failed((byte)0XFF);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            cb.success(datas[4]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the byte at index 4 to response without any frame check.
     */
    public static void dispatchGetOutputPower(IGetOutPutPowerCallback cb,byte[] datas){
        try {
            cb.response(datas[4]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reset reply, valid or not, goes to failed with the byte at index 4 as its code, and no
     * other callback method is called.
     */
    public static void dispatchReset(IResetCallback cb,byte[] datas){
        try {
            cb.failed(datas[4]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the result by the length byte alone. A value of 5, meaning a 7-byte frame, gives
     * success with the bytes at indices 4 and 5. Any other value sends index 4 to failed. No
     * header or checksum check is made.
     */
    public static void dispatchReaderTemperature(IReaderTemperatureCallback cb,byte[] datas){
        if (datas[1]==(byte)0X05){
            byte first=datas[4];
            byte second=datas[5];
            try {
                cb.success(first,second);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            try {
                cb.failed(datas[4]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the reply form by the length byte. A value of 6 gives defaultFrequency with the
     * bytes at indices 4, 5 and 6. A value of 9 gives customFrequency with indices 5 and 6 plus
     * the 3 bytes at indices 7 to 9. Any other length makes no callback.
     */
    public static void dispatchGetFrequencyRegion(IGetFrequencyRegionCallback cb,byte[] datas){
        if (datas[1]==(byte)0X06){
            byte frequencyRegion=datas[4];
            byte maxFre=datas[5];
            byte minFre=datas[6];
            try {
                cb.defaultFrequency(frequencyRegion,maxFre,minFre);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else if (datas[1]==(byte)0X09){
            byte maxFre=datas[5];
            byte minFre=datas[6];
            byte [] freBase=new byte[3];
            System.arraycopy(datas,7,freBase,0, freBase.length);
            try {
                cb.customFrequency(maxFre,minFre,freBase);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the byte at index 4 to response without validating the frame.
     */
    public static void dispatchSetFrequencyRegion(ISetFrequencyRegionCallback cb,byte[] datas){
        byte errorCode=datas[4];
        try {
            cb.response(errorCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the block length at index 6 to be at least 4, leaving room for PC and CRC, and needs
     * index 7 + block length + lastOffset to exist. With withTid, it also needs the TID length
     * byte right after the block to fit within the block length minus 4. For example, a block
     * length of 20 with lastOffset 2 needs a frame of at least 30 bytes.
     */
    private static boolean isTagDataInBounds(byte[] datas,int lastOffset,boolean withTid){
        if (datas.length<7){
            return false;
        }
        int epcLenth=datas[6];
        // datas[6] is widened as signed, so 0x80 to 0xFF become negative and fail the under-4
        // test.
        if (epcLenth<4 || 7+epcLenth+lastOffset>=datas.length){
            return false;
        }
        if (!withTid){
            return true;
        }
        // The TID length is also signed. A negative value, or one that would leave the EPC with
        // negative length, is rejected, so the callers' array sizes stay non-negative.
        int tidLenth=datas[7+epcLenth];
        return tidLenth>=0 && tidLenth<=epcLenth-4;
    }
}
