/*
 * Singleton entry point for heart-rate detection. startratelistening stores the caller's listener
 * in a static field shared with MsgHandler and launches FacedetectActivity with the options map.
 * StoprateListening later delivers the result and closes that activity, so it needs
 * startratelistening to have run first.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalsatra.hymusicsdk.InitListener;
import com.dalsatra.hymusicsdk.util.SerializableMap;

import java.util.Map;

/**
 * 心率检测。
 *
 */
public class Ratedetect {
	private static Ratedetect instance = null;
    static EmoRateListener rateListener;
	/**
	 * 获取检测对象，单例模式。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            用户初始化回调
	 * @return 检测对象
	 */
	public static synchronized Ratedetect createRecognizer(Context context,
			InitListener listener) {
        // Later calls return the first instance and ignore their arguments.
        if (instance == null) {			
            instance = new Ratedetect(context, listener);
    	}
		return instance;
	}
	private Context context;
	/**
	 * 初始化监听。
	 */
	private InitListener initListener;
	
	
	/**
	 * 检测对象构造函数。
	 * 
	 * @param context
	 *            上下文
	 * @param initListener
	 *            用户初始化回调
	 */
	protected Ratedetect(Context context, InitListener initListener) {
		this.context = context;
		this.initListener = initListener;
		// The init listener is notified with 0 during construction, so only the first
		// createRecognizer call triggers it.
		this.initListener.onInit(0);
	}

	public void startratelistening(Map map,EmoRateListener listener){
		rateListener=listener;
		Intent intent=new Intent(context,FacedetectActivity.class);
		SerializableMap myMap=new SerializableMap();  
        myMap.setMap(map);
        Bundle bundle=new Bundle();
        // FacedetectActivity reads this under the same key, map.
        bundle.putSerializable("map", myMap);
        intent.putExtras(bundle);
        context.startActivity(intent);
	}
	public static void StoprateListening(String result){
		 rateListener.Enddetect(result);
		 FacedetectActivity.instance.finish();
	}
}
