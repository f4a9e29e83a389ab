/*
 * Tests voice emotion detection end to end: recording from the installed microphone, stopping, and
 * checking that the answer passed to onVoiceResult matches what the server derives from the
 * uploaded data. Also checks that CopyOfRecordTask keeps running until it is cancelled.
 */
package com.dalsatra.hymusicsdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Bundle;

import com.dalsatra.hymusicsdk.HostApp;
import com.dalsatra.hymusicsdk.stubs.ApiServer;
import com.dalsatra.hymusicsdk.stubs.Microphone;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceEmotionTest {

	/** Records what the SDK hands the host app. */
	static class Listener implements EmotionVoiceListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile String result;

		public void onVoiceResult(String voiceResult) {
			result = voiceResult;
			done.countDown();
		}

		public void onBeginOfSpeech() {
		}

		public void onEndOfSpeech() {
		}

		public void onVolumeChanged(int volume) {
		}

		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		public void onResult(RecognizerResult recognizerResult, boolean isLast) {
		}
	}

	/** The reply the listener got is the stand-in's answer to the LyData that RecordTask sent. */
	static void assertAnswerToUploadedData(ApiServer server, String result) throws Exception {
		assertNotNull(result);
		// The detectUserVoice form must have carried both the height and the strength data series.
		Map<String, String> sent = server.lastForm("detectUserVoice");
		assertNotNull(sent.get("data_height"));
		assertNotNull(sent.get("data_strength"));
		// The result holds the JSON reply before a "&&" separator; a result without "&&" makes
		// substring throw.
		JSONObject reply = new JSONObject(result.substring(0, result.indexOf("&&")));
		assertEquals("200", reply.getString("resultcode"));
		// The mood is recomputed from the form that was sent, so the answer must belong to this
		// upload.
		assertEquals(ApiServer.voiceMood(sent), reply.getString("rc_main"));
	}

	@Test
	public void listenSpeakStopGivesTheServersAnswer() throws Exception {
		ApiServer server = ApiServer.start();
		Microphone.install();
		Application app = RuntimeEnvironment.getApplication();
		HostApp.setUp(app, 100001, "secret", 0);
		sdkAppInit.CreateInstance(app);
		Listener listener = new Listener();

		Emotiondetect detect = Emotiondetect.createRecognizer(app, code -> { });
		detect.startListening(listener);
		Thread.sleep(4000);
		detect.stopListening();
		HostApp.await(listener.done, 20);

		assertAnswerToUploadedData(server, listener.result);
		// Stopping leaves RecordTask's AudioRecord in the uninitialised state, as after release().
		assertEquals(AudioRecord.STATE_UNINITIALIZED, RecordTask.instance.audioRecord.getState());
	}

	@Test
	public void copyOfRecordTaskRecordsUntilCancelled() throws Exception {
		Microphone.install();
		CopyOfRecordTask task = new CopyOfRecordTask();
		task.execute();
		Thread.sleep(2000);
		// Idling the main looper delivers anything the task posted there before its status is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AsyncTask.Status.RUNNING, task.getStatus());

		task.cancel(true);
		// AsyncTask marks itself FINISHED only once its finishing step runs on the main thread, so
		// the looper is idled on each of up to 100 waits of 20 ms.
		for (int i = 0; i < 100 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}
}
