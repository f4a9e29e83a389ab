package com.dalsatra.hymusicsdk.record;

import android.os.Bundle;

/**
 * 语音识别回调接口。
 * */
public interface EmotionVoiceListener {
	/**
	 * 开始录音。
	 */
	public void onBeginOfSpeech();
	/**
	 * 结束录音。
	 * */	
	public void onEndOfSpeech();
	/**
	 * 音量值。
	 * @param volume  
	 */
	public void onVolumeChanged(int volume);
	/**
	 * 处理事件返回。
	 * @param eventType 
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj);
	
	/**
	 * Called from VoiceMessageHandler on the "voice" thread. The cancel message delivers null.
	 */
	public void onVoiceResult(String voiceResult);

	void onResult(RecognizerResult recognizerResult, boolean isLast);
}
