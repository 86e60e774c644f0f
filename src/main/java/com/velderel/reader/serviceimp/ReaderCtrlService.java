/*
 * Android service that hands binding clients a ReaderCtrlServiceImpl built around itself, and on
 * destruction sends a start intent for its own action so it runs again.
 */
package com.velderel.reader.serviceimp;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ReaderCtrlService extends Service {

	public ReaderCtrlService() {
		super();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new ReaderCtrlServiceImpl(this);
	}

	@SuppressLint("WrongConstant")
    @Override
	public int onStartCommand(Intent intent, int flags,int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		// 服务被销毁时重新启动自身
		Intent intent = new Intent();
		intent.setAction("com.velderel.reader.service.ReaderCtrlService");
		intent.setPackage("com.velderel.reader");
		// setPackage makes this an explicit intent, which current Android versions require for
		// startService.
		startService(intent);
		super.onDestroy();
	}

}
