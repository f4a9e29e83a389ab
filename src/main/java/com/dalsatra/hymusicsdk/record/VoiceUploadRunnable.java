/*
 * Uploads the recorded audio held by a RecordTask to the task's URL and turns the server's JSON
 * reply into a smaller JSON string. On a result code equal to SDKUtil.rescode the nested result
 * supplies rc_main and rc_minor; otherwise only the reason is kept, and resultcode and servertime
 * are added in both cases. It then stops and releases the recorder, joins every accumulated result
 * and posts them to the task's handler as one STOPVOICE message.
 */
package com.dalsatra.hymusicsdk.record;

import android.os.Message;
import android.util.Log;

import com.dalsatra.hymusicsdk.netaccess.NetTransfer;
import com.dalsatra.hymusicsdk.util.SDKUtil;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传录音
 * 
 */
final class VoiceUploadRunnable implements Runnable {

	private RecordTask task;

	VoiceUploadRunnable(RecordTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// 上传
		String replyJson = new NetTransfer().uploadVoice(task.url, sdkAppInit.AID,
				task.lyData);
		JSONObject jb = null;
		try {
			JSONObject jsOb = new JSONObject(replyJson);
			String sCode = jsOb.getString("resultcode");
			String servertime = jsOb.getString("servertime");
			if (sCode.equals(SDKUtil.rescode)) {
				String sResult = jsOb.getString("result");
				// The result field is itself a JSON string, so it is parsed a second time.
				JSONObject jsResult = new JSONObject(sResult);
				jb = new JSONObject();
				jb.put("rc_main", jsResult.getString("rc_main"));
				jb.put("rc_minor", jsResult.getString("rc_minor"));
			} else {
				jb = new JSONObject();
				jb.put("reason", jsOb.getString("reason"));
				Log.i("RESULTTAG", jsOb.getString("reason") + "");
			}
			jb.put("resultcode", sCode);
			jb.put("servertime", servertime);
			replyJson = jb.toString();
			Log.i("recordtask", "" + jsOb.getString("reason"));
		} catch (JSONException e) {
			// On any JSON error replyJson still holds the raw reply, which is then delivered
			// unchanged.
			jb = null;
			e.printStackTrace();
		}
		// Recording is marked stopped and the recorder halted and released before the results are
		// delivered.
		task.cancelPending = true;
		task.results.add(replyJson);
		task.recording = false;
		task.audioRecord.release();
		Message msg = new Message();
		String sResult = "";
		// Each result is followed by "&&", so results a and b give "a&&b&&", with a trailing
		// separator.
		for (int i = 0; i < task.results.size(); i++) {
			sResult = sResult + task.results.get(i) + "&&";
		}
		msg.what = SDKUtil.STOPVOICE;
		msg.obj = sResult;
		task.handler.sendMessage(msg);
		// Clearing after the send leaves the list empty for the next recording.
		task.results.clear();

	}
}
