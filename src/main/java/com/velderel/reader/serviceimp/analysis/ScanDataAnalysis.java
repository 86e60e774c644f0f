/*
 * Decodes the raw scan payload as UTF-8 through CommandUtil and passes the text to the callback's
 * success method. A null callback is only logged, and a RemoteException from the callback is
 * printed and swallowed.
 */
package com.velderel.reader.serviceimp.analysis;

import android.os.RemoteException;

import com.velderel.reader.service.scan.IScanCallback;
import com.velderel.reader.serviceimp.command.CommandUtil;
import com.velderel.util.CLog;

/**
 * 扫码数据解析器
 */
public class ScanDataAnalysis {
    public static void dispatchScanData(IScanCallback cb,byte[] datas){
        if(cb!=null){
            try {
                cb.success(CommandUtil.toUtf8String(datas));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            CLog.e("DatasAnalysisScan", "IScanCallback is NULL!");
        }
    }
}
