/*
 * Walks a host app through the SDK's three detections in turn, all on one prepared application:
 * voice emotion from the microphone, heart rate from camera frames, then facial expression from a
 * photo. Each step creates a recognizer with a listener that counts down its own latch. It then
 * plays the user's part: speaking time, showing the started screen, feeding frames or tapping the
 * button. Finally it waits in HostApp.await, which keeps idling the main looper so callbacks
 * posted there can run. The steps share the static sdkAppInit state set up at the start, such as
 * the device id and the member uid printed on the way.
 */
package com.dalsatra.hymusicsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalsatra.hymusicsdk.HostApp;
import com.dalsatra.hymusicsdk.heartrate.EmoRateListener;
import com.dalsatra.hymusicsdk.heartrate.FacedetectActivity;
import com.dalsatra.hymusicsdk.heartrate.FrameView;
import com.dalsatra.hymusicsdk.heartrate.Ratedetect;
import com.dalsatra.hymusicsdk.record.EmotionVoiceListener;
import com.dalsatra.hymusicsdk.record.Emotiondetect;
import com.dalsatra.hymusicsdk.record.RecognizerResult;
import com.dalsatra.hymusicsdk.senseface.CameraActivity;
import com.dalsatra.hymusicsdk.senseface.ExpressionListener;
import com.dalsatra.hymusicsdk.senseface.Expressiondetect;
import com.dalsatra.hymusicsdk.stubs.ApiServer;
import com.dalsatra.hymusicsdk.stubs.FakeCamera;
import com.dalsatra.hymusicsdk.stubs.FakeSurface;
import com.dalsatra.hymusicsdk.stubs.Microphone;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's use of the SDK, played under Robolectric with the stand-ins of stubs/ for the
 * servers and the device parts: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void hostApp() throws Exception {
		// The server, microphone and camera are put in place before anything below reaches the
		// network, the microphone or the camera.
		ApiServer.start();
		Microphone.install();
		FakeCamera.install();
		Application app = RuntimeEnvironment.getApplication();
		// Gives the app its meta-data (AID 100001, a key, RecordTaskAnimation 0), its permissions
		// and a SIM serial before the SDK is initialised on the next line.
		HostApp.setUp(app, 100001, "app-key", 0);
		sdkAppInit.CreateInstance(app);
		System.out.println("init: device " + sdkAppInit.deviceId + ", Android " + sdkAppInit.deviceType + ", AID " + sdkAppInit.AID);

		CountDownLatch voiceDone = new CountDownLatch(1);
		Emotiondetect voice = Emotiondetect.createRecognizer(app, code -> System.out.println("voice: init " + code));
		voice.startListening(new EmotionVoiceListener() {
			public void onVoiceResult(String voiceResult) {
				System.out.println("voice: onVoiceResult " + voiceResult);
				voiceDone.countDown();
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
		});
		// Four seconds of recording, then stop; the listener's latch is awaited only after
		// stopping.
		Thread.sleep(4000);
		voice.stopListening();
		HostApp.await(voiceDone, 20);

		CountDownLatch rateDone = new CountDownLatch(1);
		Map<String, String> user = new HashMap<>();
		user.put("user", "demo-user");
		user.put("platform", "wechat");
		user.put("password", "demo");
		Ratedetect.createRecognizer(app, code -> System.out.println("heart rate: init " + code)).startratelistening(user,
				new EmoRateListener() {
					public void monitor(double bpm) {
						System.out.println("heart rate: monitor " + bpm);
					}

					public void Begindetect() {
					}

					public void Enddetect(String results) {
						System.out.println("heart rate: Enddetect " + results);
						rateDone.countDown();
					}
				});
		// Robolectric does not launch the screen that startratelistening asked for, so it is built
		// from the next started intent and run through setup.
		Activity rateScreen = Robolectric.buildActivity(FacedetectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Makes the surface of the camera view inside the screen's FrameView show, as on a device,
		// before frames arrive.
		FakeSurface.show(((FrameView) ((ViewGroup) rateScreen.findViewById(android.R.id.content)).getChildAt(0)).getcmview());
		FakeCamera.feedFrames(20, 40);
		HostApp.await(rateDone, 10);
		System.out.println("member id: " + sdkAppInit.uid);

		CountDownLatch faceDone = new CountDownLatch(1);
		Expressiondetect.createRecognizer(app, code -> System.out.println("expression: init " + code))
				.startratelistening(new HashMap<String, String>(), new ExpressionListener() {
					public void Begindetect() {
					}

					public void Enddetect(String results) {
						System.out.println("expression: Enddetect " + results);
						faceDone.countDown();
					}
				});
		Activity faceScreen = Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Polls every 20 ms: c starts null, so the first wait always happens, and the loop ends
		// only once previewingCamera gives a camera that is previewing and not released.
		for (Camera c = null; c == null || shadowOf(c).isReleased() || !shadowOf(c).isPreviewing(); c = FakeCamera.previewingCamera()) {
			Thread.sleep(20);
		}
		ViewGroup layout = (ViewGroup) ((ViewGroup) faceScreen.findViewById(android.R.id.content)).getChildAt(0);
		// CameraActivity adds a single Button, its take-picture button, so this loop takes the
		// photo the expression flow answers on.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof Button) {
				System.out.println("expression: tap \"" + ((Button) child).getText() + "\"");
				child.performClick();
			}
		}
		HostApp.await(faceDone, 20);
	}
}
