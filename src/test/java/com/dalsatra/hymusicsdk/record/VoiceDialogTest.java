/*
 * Checks that with RecordTaskAnimation set to 1 and an activity as context, listening shows a
 * progress dialog with the speaking prompt. It also checks that cancelling the dialog after four
 * seconds of recording closes it and still delivers the server's answer for the uploaded voice
 * data.
 */
package com.dalsatra.hymusicsdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dalsatra.hymusicsdk.HostApp;
import com.dalsatra.hymusicsdk.stubs.ApiServer;
import com.dalsatra.hymusicsdk.stubs.Microphone;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceDialogTest {
	@Test
	public void cancellingTheDialogStopsRecordingAndStillAnswers() throws Exception {
		ApiServer server = ApiServer.start();
		Microphone.install();
		HostApp.setUp(RuntimeEnvironment.getApplication(), 100001, "secret", 1);
		// An Activity rather than the Application is handed to the SDK, since a dialog needs an
		// activity window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdkAppInit.CreateInstance(activity);
		VoiceEmotionTest.Listener listener = new VoiceEmotionTest.Listener();

		Emotiondetect.createRecognizer(activity, code -> { }).startListening(listener);
		// The dialog is found as the latest one Robolectric saw shown.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("请对着话筒说话", shadowOf(dialog).getMessage());
		Thread.sleep(4000);
		dialog.cancel();
		HostApp.await(listener.done, 20);

		assertFalse(dialog.isShowing());
		VoiceEmotionTest.assertAnswerToUploadedData(server, listener.result);
	}
}
