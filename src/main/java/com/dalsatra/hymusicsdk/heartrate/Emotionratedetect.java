package com.dalsatra.hymusicsdk.heartrate;

import android.app.Activity;

import com.dalsatra.hymusicsdk.InitListener;

/**
 * 心率检测。
 *
 */
public class Emotionratedetect {
	/**
	 * One shared instance per process, created lazily under the class lock.
	 */
	private static Emotionratedetect instance = null;

	/**
	 * 获取检测对象，单例模式。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            用户初始化回调
	 * @return 检测对象
	 */
	public static synchronized Emotionratedetect createRecognizer(Activity context,
			InitListener listener) {
        // Only the first call constructs; context and listener passed on later calls are ignored.
        if (instance == null) {			
            instance = new Emotionratedetect(context, listener);
    	}
		return instance;
	}
	
	/**
	 * 检测对象构造函数。
	 * 
	 * @param activity
	 *            上下文
	 * @param initListener
	 *            用户初始化回调
	 */
	protected Emotionratedetect(Activity activity, InitListener initListener) {
	}

	public void stopListening() {

	}
	   
	public int startListeningHeart() {
		return 0;
	}
}
