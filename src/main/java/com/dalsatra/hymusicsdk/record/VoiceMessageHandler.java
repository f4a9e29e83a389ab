/*
 * Handles messages on the looper it is given, which RecordTask supplies from its own
 * HandlerThread, so listener calls run off the UI thread. STOPVOICE casts obj to String and hands
 * it to onVoiceResult on Emotiondetect.voiceListener, which startListening must already have set.
 * Other what values go only to the base Handler.
 */
package com.dalsatra.hymusicsdk.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalsatra.hymusicsdk.util.SDKUtil;

final class VoiceMessageHandler extends Handler {

    private String TAG="MsgVoiceHandler";
    public VoiceMessageHandler(Looper looper) {

        super(looper);
    }

    /**
     * Handler interface
     *
     * @param msg
     */
    @Override
    public final void handleMessage(final Message msg) {


        switch (msg.what) {

            // 语音结果返回
            case SDKUtil.STOPVOICE: {
                Log.i(TAG, "[H_TID:"+Thread.currentThread().getId()+"] Get TASK_BEGINOBJ IS :"+msg.obj+"\n");
                String voicestr = (String)msg.obj;
                Emotiondetect.voiceListener.onVoiceResult(voicestr);

                break;
            }
        }
        super.handleMessage(msg);
    }

}
