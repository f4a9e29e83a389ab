/*
 * Checks the heart-rate flow against scripted camera frames. A face whose pulse gives plausible
 * beats ends in the server's answer, an implausible rate is dropped without an upload, and no face
 * never starts sampling. Each test starts from the @Before setup (server, camera, host meta-data,
 * SDK init and a user map). It plays the host's part by building FacedetectActivity and showing
 * its camera view's surface.
 */
package com.dalsatra.hymusicsdk.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.dalsatra.hymusicsdk.HostApp;
import com.dalsatra.hymusicsdk.stubs.ApiServer;
import com.dalsatra.hymusicsdk.stubs.FakeCamera;
import com.dalsatra.hymusicsdk.stubs.FakeSurface;
import com.dalsatra.hymusicsdk.util.SerializableMap;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {
	/**
	 * Written from the listener and read by the test thread, hence the copy-on-write list and the
	 * volatile result; the latch lets HostApp.await return once Enddetect has run.
	 */
	private final List<Double> beats = new CopyOnWriteArrayList<>();
	private final CountDownLatch ended = new CountDownLatch(1);
	private volatile String result;
	private final EmoRateListener listener = new EmoRateListener() {
		public void monitor(double bpm) {
			beats.add(bpm);
		}

		public void Begindetect() {
		}

		public void Enddetect(String results) {
			result = results;
			ended.countDown();
		}
	};
	private final Map<String, String> map = new HashMap<>();
	private Application app;

	@Before
	public void hostApp() throws Exception {
		ApiServer.start();
		FakeCamera.install();
		app = RuntimeEnvironment.getApplication();
		HostApp.setUp(app, 100001, "secret", 0);
		sdkAppInit.CreateInstance(app);
		map.put("user", "u1");
		map.put("platform", "wechat");
		map.put("password", "pw");
	}

	/** The camera view of the screen's FrameView. */
	private static cameraView cameraOf(FacedetectActivity activity) {
		// Relies on the screen's content holding a FrameView as its first child.
		return ((FrameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getcmview();
	}

	/** The host's part: the started screen comes up and its surface with it. */
	private static FacedetectActivity showScreen(Intent intent) {
		FacedetectActivity activity = Robolectric.buildActivity(FacedetectActivity.class, intent).setup().get();
		FakeSurface.show(cameraOf(activity));
		return activity;
	}

	@Test
	public void faceInTheBoxGivesBeatsThenTheServersAnswer() throws Exception {
		Ratedetect.createRecognizer(app, code -> { }).startratelistening(map, listener);
		FacedetectActivity activity = showScreen(shadowOf(app).getNextStartedActivity());

		FakeCamera.feedFrames(20, 40);
		HostApp.await(ended, 10);

		assertTrue("beats: " + beats, beats.size() >= 10);
		List<Double> sorted = new ArrayList<>(beats);
		Collections.sort(sorted);
		assertTrue("beats: " + beats, sorted.get(0) > 45 && sorted.get(sorted.size() - 1) < 120);
		// Index size/2 is the median for an odd count and the upper of the two middle values for
		// an even count; for example, 10 beats give index 5.
		assertEquals(75, sorted.get(sorted.size() / 2), 3);
		Map<String, String> sent = ApiServer.start().lastForm("detectUserHeartRate");
		JSONObject answer = new JSONObject(result);
		assertEquals("200", answer.getString("resultcode"));
		assertEquals("normal", answer.getString("rc_main"));
		assertEquals(75, answer.getInt("rc_minor"), 3);
		// The uploaded checkdata begins with the first beat reported to monitor.
		assertTrue(sent.get("checkdata").startsWith(String.valueOf(beats.get(0))));
		assertTrue(activity.isFinishing());
	}

	/** The screen's intent as Ratedetect.startratelistening makes it. */
	private Intent screenIntent() {
		Intent intent = new Intent(app, FacedetectActivity.class);
		SerializableMap extra = new SerializableMap();
		extra.setMap(map);
		intent.putExtra("map", extra);
		return intent;
	}

	@Test
	public void anImplausibleRateIsNotReportedAndTheMeasurementStartsAgain() throws Exception {
		FakeCamera.beatsPerMinute = 40;
		// The listener is set directly and the screen starts from a hand-made intent, so no
		// recognizer is created in this test.
		Ratedetect.rateListener = listener;
		// The last form before the run; assertSame below shows no new detectUserHeartRate upload
		// replaced it.
		Map<String, String> before = ApiServer.start().lastForm("detectUserHeartRate");
		FacedetectActivity activity = showScreen(screenIntent());

		FakeCamera.feedFrames(20, 25);

		// The camera view ends in state 2, as this test expects after the rejected rate.
		assertEquals(2, cameraOf(activity).state);
		assertSame(before, ApiServer.start().lastForm("detectUserHeartRate"));
	}

	@Test
	public void noFaceInTheBoxNeverStartsSampling() throws Exception {
		FakeCamera.faceInView = false;
		Intent intent = screenIntent();
		FacedetectActivity activity = showScreen(intent);

		FakeCamera.feedFrames(20, 2);

		// With no face in the box the view stays in state 0 and monitor is never called.
		assertEquals(0, cameraOf(activity).state);
		assertTrue(beats.isEmpty());

		// A device without a front camera: the screen comes up without a preview.
		FakeCamera.install(false);
		// Reuses the same intent once install(false) leaves the device without a front camera.
		assertEquals(0, cameraOf(showScreen(intent)).state);
	}
}
