/*
 * Forwards a one-byte reader reply to one of three callback types, each through its response
 * method. A RemoteException from the callback is printed and not rethrown.
 */
package com.velderel.reader.serviceimp.analysis;

import android.os.RemoteException;

import com.velderel.reader.service.IDataReceptionCompletedCallback;
import com.velderel.reader.service.IReaderCurrentTypeCallback;
import com.velderel.reader.service.uhf.IReaderPowerCallback;

/***
 * 只有一个字节的响应
 * */
public class SingleByteResponses {
    public static void notifyReaderPower(IReaderPowerCallback cb, byte[] datas){
        // A payload that is empty or longer than one byte falls through silently, so the caller
        // gets no reply for it.
        if(datas.length == 1){
            try {
                cb.response(datas[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyCurrentType(IReaderCurrentTypeCallback cb, byte[] datas){
        if(datas.length == 1){
            try {
                cb.response(datas[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyDataReceptionCompleted(IDataReceptionCompletedCallback cb, byte[] datas){
        if(datas.length == 1){
            try {
                cb.response(datas[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
