/*
 * Handles messages on the given Looper's thread. what 130 is only logged. what 140, posted by the
 * emotion task with a JSON string, is handed to Expressiondetect.StoprateListening. Other codes
 * are ignored, and every message is then passed on to the base Handler.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class EmotionMessageHandler extends Handler{
	
    private String TAG ="MsgHandler";
    public EmotionMessageHandler(Looper looper) {
        super(looper);
    }
    
    @Override
    public final void handleMessage(Message msg){
        switch (msg.what)
        {
            case 130: //接收到开始事件消息
            {
            	Log.i(TAG,"[H_TID:"+Thread.currentThread().getId()
                        +"] Get TASK_BEGINOBJ IS :" + msg.obj + "\n");

                if(msg.obj != null) {
                    ((Double) msg.obj).doubleValue();
                }
                break;
            }
            case 140:{
            	// obj must be a String here; any other type throws ClassCastException.
            	Expressiondetect.StoprateListening((String)msg.obj);
            	break;
            }
            default:
                break;
        }

         super.handleMessage(msg);
    }
}
