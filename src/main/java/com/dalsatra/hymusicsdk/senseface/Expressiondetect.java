/*
 * Entry point for expression detection: a singleton that launches CameraActivity with the caller's
 * query parameters and passes the final result string to the listener given to the last start
 * call.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalsatra.hymusicsdk.InitListener;
import com.dalsatra.hymusicsdk.util.SerializableMap;

import java.util.Map;

public class Expressiondetect {

	private static Expressiondetect instance = null;
	private  static ExpressionListener expressionListener;
	private  Context context;
	private  InitListener initListener;

	/**
	 * Only the first call's context and InitListener are used; later calls return the existing
	 * instance and ignore their arguments.
	 */
	public static synchronized Expressiondetect createRecognizer(Context context , InitListener initListener) {
		if( null == instance ){
			instance = new Expressiondetect(context,initListener);
		}
		return instance;
	}

	protected Expressiondetect(Context context, InitListener initListener) {
		this.context = context;
		this.initListener = initListener;
		// Initialization is reported as finished at once, with code 0.
		this.initListener.onInit(0);
	}

	public void startratelistening(Map queryparams ,
								   ExpressionListener listener ) {
		expressionListener = listener;
		Intent intent = new Intent(context, CameraActivity.class);
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(queryparams);
		Bundle bundle = new Bundle();
		// The map reaches the activity wrapped in SerializableMap under the key "map".
		bundle.putSerializable("map", serializableMap);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * Needs a prior startratelistening and a live CameraActivity instance; it closes that
	 * activity, then hands s to the stored listener.
	 */
	public static void StoprateListening(String s){
		CameraActivity.instance.finish();
		expressionListener.Enddetect(s);
	}
}
