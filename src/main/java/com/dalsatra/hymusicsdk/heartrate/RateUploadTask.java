/*
 * Uploads the view's recorded bpm readings with sdkAppInit.AID and rewrites the server reply in
 * view.message into a compact JSON object. Setting state 3 at the end makes the next preview frame
 * finish detection.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.util.Log;

import com.dalsatra.hymusicsdk.netaccess.NetTransfer;
import com.dalsatra.hymusicsdk.util.SDKUtil;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import org.json.JSONException;
import org.json.JSONObject;

final class RateUploadTask implements Runnable {

	private cameraView view;

	RateUploadTask(
			cameraView view) {

		this.view = view;
	}

	public final void run() {
		// A zero marks the end of the recorded readings; without one, bpmArray must hold at
		// least 100 entries.
		for (int i = 0; i < 100; i++) {
			if (0 != view.bpmArray[i]) {
				Log.i(view.TAG, "数据:" + view.bpmArray[i]);
			}
			if (0 == view.bpmArray[i]) {
				break;
			}
		}
		NetTransfer mRate=new NetTransfer();
		// view.message holds the raw reply until parsing succeeds below.
		view.message=mRate.uploadrate("https://heartrate.example/api.php",
				sdkAppInit.AID, view.bpmArray);
		Log.i(view.TAG, "返回:" + view.message);
		 JSONObject jsonobj =new JSONObject();
		
		try {
			JSONObject jsonObject = new JSONObject(view.message);
			String resultcode = jsonObject.getString("resultcode");
			String servertime = jsonObject.getString("servertime");
			
			// Success keeps rc_main and rc_minor from the nested result; any other code keeps only
			// reason; both keep resultcode and servertime.
			if (resultcode.equals(SDKUtil.rescode)) {
				String result = jsonObject.getString("result");
				JSONObject resultObject = new JSONObject(result);
				String  rc_main = resultObject.getString("rc_main");
				String  rc_minor = resultObject.getString("rc_minor");
				jsonobj.put("rc_main",rc_main);
				jsonobj.put("rc_minor",rc_minor);
			}else{
				String  error = jsonObject.getString("reason");
				jsonobj.put("reason",error);
			}
			jsonobj.put("resultcode",resultcode);
			jsonobj.put("servertime",servertime);
			view.message=jsonobj.toString();
			Log.i("uploadrate",jsonObject.optString("reason") );
		} catch (JSONException e) {
			// On a parse error view.message stays the raw reply, yet the state still advances.
			jsonobj =null;
			e.printStackTrace();
		}
		
		// 上传结束，进入结束状态
		view.state = 3;
	}
	
}
