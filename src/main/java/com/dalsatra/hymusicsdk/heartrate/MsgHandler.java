/*
 * Routes detection messages on the given looper to the listener held by Ratedetect: code 110
 * carries a Double bpm for monitor, and code 120 carries the result string that ends detection.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class MsgHandler extends Handler {
	private String TAG = MsgHandler.class.getSimpleName();

	public MsgHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// 心率数据
		case 110:
			Log.i(TAG, "[H_TID:" + Thread.currentThread().getId()
					+ "] Get TASK_BEGINOBJ IS :" + msg.obj + "\n");
             // A null reading is skipped.
             if(msg.obj!=null){
            	 double mbpm=(Double)msg.obj;
            	Ratedetect.rateListener.monitor(mbpm);
             }
			break;
		// 检测结束
		case 120:
			Ratedetect.StoprateListening((String)msg.obj);
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
