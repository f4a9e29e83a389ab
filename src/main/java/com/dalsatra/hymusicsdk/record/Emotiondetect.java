/*
 * Keeps one shared instance: createRecognizer builds it once, calling onInit(0) only then, and
 * records the latest context on every call. startListening stores the listener in a static field
 * for VoiceMessageHandler and launches a new RecordTask. stopListening cancels whichever
 * RecordTask was constructed last, so startListening must have run first.
 */
package com.dalsatra.hymusicsdk.record;

import android.content.Context;

import com.dalsatra.hymusicsdk.InitListener;

public class Emotiondetect {

	/**
	 * 识别对象。
	 */
	private static Emotiondetect instance = null;
	private static Context appContext;
	static EmotionVoiceListener voiceListener;
	

	/**
	 * 生成识别对象。此接口为同步接口。
	 * @param context 上下文。
	 * @param initListener 初始化监听器。
	 * @return 语音识别对象。
	 */
	public  synchronized static Emotiondetect createRecognizer(Context context, InitListener initListener){
		if( null == instance ){
			instance = new Emotiondetect( context, initListener );
		}
		appContext = context;
		return instance;
	}
	
	
	private RecordTask recordTask;

	
	protected Emotiondetect(Context context, InitListener initListener ){

		initListener.onInit(0);
	}

	
	public void stopListening(){
		RecordTask.instance.cancel(true);
	}
	public void stopRateListening(){

	}


	public int startListening(EmotionVoiceListener listener){
		voiceListener = listener;
		recordTask = new RecordTask(appContext);
		recordTask.execute();
		return 0;
	}
	public int startRateListening(EmotionVoiceListener listener){		
		return 0;
	}

}
