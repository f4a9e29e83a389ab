/*
 * Hosts the face and heart-rate screen started by Ratedetect, reading the options map from the
 * intent extras and showing a FrameView built from it. Static fields expose whether the screen is
 * active and the current instance.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsatra.hymusicsdk.util.SerializableMap;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.util.Map;

/**
 * 人脸检测
 */
public class FacedetectActivity extends Activity {
	static boolean running;
	/**
	 * Ratedetect.StoprateListening finishes the screen through this reference.
	 */
	static FacedetectActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
        Bundle bundle = intent.getExtras();  
        // The extras must hold a SerializableMap under the key map.
        SerializableMap myMap=(SerializableMap)bundle.get("map");
        Map map=myMap.getMap();
        running=true;
        instance=this;
        //注册uid
        sdkAppInit.registerforuid((String)map.get("user"),(String)map.get("platform"),(String)map.get("password"));
		FrameView mView = new FrameView(this,map);
		setContentView(mView);
	}

	@Override
	protected void onStart() {
		running=true;
		super.onStart();
	}
	@Override
	public void onBackPressed() {
		running=false;
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
