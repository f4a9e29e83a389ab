/*
 * Tests expression detection from a photo in two ways. Through the full screen, a face gives the
 * server's emotions and no face gives an error code. Through CameraInterface directly, the test
 * opens, previews, takes and uploads a shot, then stops the camera. Each test starts from @Before
 * with the server, the camera, the host meta-data and SDK initialisation in place.
 */
package com.dalsatra.hymusicsdk.senseface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.dalsatra.hymusicsdk.HostApp;
import com.dalsatra.hymusicsdk.stubs.ApiServer;
import com.dalsatra.hymusicsdk.stubs.FakeCamera;
import com.dalsatra.hymusicsdk.stubs.FakeSurface;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {
	private ApiServer server;
	private Application app;

	/** Records what the SDK hands the host app. */
	static class Listener implements ExpressionListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile String result;

		public void Begindetect() {
		}

		public void Enddetect(String results) {
			result = results;
			done.countDown();
		}
	}

	@Before
	public void hostApp() throws Exception {
		server = ApiServer.start();
		FakeCamera.install();
		app = RuntimeEnvironment.getApplication();
		HostApp.setUp(app, 100001, "secret", 0);
		sdkAppInit.CreateInstance(app);
	}

	private static void awaitPreview() throws InterruptedException {
		// The preview starts on CameraActivity's camera-opening thread, so the flag is polled up
		// to 200 times at 20 ms, four seconds in all.
		for (int i = 0; i < 200 && !CameraInterface.getInstance().previewing; i++) {
			Thread.sleep(20);
		}
		assertTrue(CameraInterface.getInstance().previewing);
	}

	/** The host's part: the started screen comes up; once it previews, the user takes the photo. */
	private JSONObject detect(Expressiondetect detect) throws Exception {
		Listener listener = new Listener();
		detect.startratelistening(new HashMap<String, String>(), listener);
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		awaitPreview();
		screen.get().takePictureButton.performClick();
		HostApp.await(listener.done, 20);
		assertTrue(screen.get().isFinishing());
		// Destroying the screen runs doStopCamera on the shared CameraInterface before the next
		// run uses it.
		screen.destroy();
		return new JSONObject(listener.result);
	}

	@Test
	public void photoGivesEmotionsOrTheNoFaceError() throws Exception {
		Expressiondetect detect = Expressiondetect.createRecognizer(app, code -> { });

		JSONObject answer = detect(detect);
		assertEquals("0", answer.getString("retcode"));
		// The emotions returned must be the ones the server sent for the last attribute request.
		assertEquals(new JSONObject(server.lastReply("attribute")).getString("emotions"), answer.getString("emotions"));
		byte[] file = Files.readAllBytes(Paths.get(CameraInterface.getInstance().filename));
		Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
		// The saved image is 320 by 240 after PictureSizeCallback's 90-degree turn, so the shot
		// was scaled to 240 by 320 first.
		assertEquals(320, saved.getWidth());
		assertEquals(240, saved.getHeight());

		FakeCamera.faceInView = false;
		// Reusing the same recognizer with no face in view gives retcode -10001.
		assertEquals("-10001", detect(detect).getString("retcode"));
	}

	@Test
	public void cameraInterfaceTakesSavesAndUploadsAShot() throws Exception {
		CameraInterface cameraInterface = CameraInterface.getInstance();
		CountDownLatch opened = new CountDownLatch(1);
		Map<String, String> params = new HashMap<>();
		params.put("front_camera", "0");
		cameraInterface.doOpenCamera(opened::countDown, params);
		// doOpenCamera calls back before returning, so the latch is already at 0.
		assertEquals(0, opened.getCount());
		SurfaceView surface = new SurfaceView(app);
		FakeSurface.show(surface);
		cameraInterface.doStartPreview(surface.getHolder(), 4 / 3f);
		// With ratio 4/3 the chosen picture size is 800 by 600.
		assertEquals(new Point(800, 600), cameraInterface.doGetPrictureSize());

		byte[] before = server.lastImage();
		cameraInterface.doTakePicture();
		// Waits up to 200 times 20 ms until lastImage is a different array from before, meaning a
		// new upload arrived.
		for (int i = 0; i < 200 && server.lastImage() == before; i++) {
			Thread.sleep(20);
		}
		byte[] uploaded = server.lastImage();
		assertNotNull(uploaded);
		Bitmap shot = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		// The 800 by 600 picture arrives turned 90 degrees, as 600 by 800.
		assertEquals(600, shot.getWidth());
		assertEquals(800, shot.getHeight());

		// Opened again, the new camera previews; a second start stops it and a third starts it.
		cameraInterface.doOpenCamera(opened::countDown, params);
		cameraInterface.doStartPreview(surface.getHolder(), 4 / 3f);
		Camera camera = FakeCamera.previewingCamera();
		assertTrue(shadowOf(camera).isPreviewing() && !shadowOf(camera).isReleased());
		cameraInterface.doStartPreview(surface.getHolder(), 4 / 3f);
		cameraInterface.doStartPreview(surface.getHolder(), 4 / 3f);
		assertTrue(shadowOf(camera).isPreviewing() && cameraInterface.previewing);

		cameraInterface.doStopCamera();
		// doStopCamera releases the camera that was previewing.
		assertTrue(shadowOf(camera).isReleased());

		// A device without a front camera: opening it fails without a crash and no callback.
		FakeCamera.install(false);
		CountDownLatch front = new CountDownLatch(1);
		cameraInterface.doOpenCamera(front::countDown, new HashMap<String, String>());
		// The callback never ran, so the latch stays at 1.
		assertEquals(1, front.getCount());
	}
}
