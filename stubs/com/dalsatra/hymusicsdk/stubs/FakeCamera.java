/*
 * Stand-in for the device cameras under Robolectric (a shadow of android.hardware.Camera on top of
 * Robolectric's own): a back camera (id 0) and a front camera (id 1); takePicture hands the JPEG
 * callback a real JPEG of the scene at the set picture size (Robolectric's hands an empty array);
 * feedFrames plays the preview: NV21 frames of the scene at a real-time pace, where a
 * skin-coloured face fills the middle and its red (and green, so its Cr stays) level rises and
 * falls beatsPerMinute (75) times a minute. Opening a camera id that the device lacks throws, as
 * on a device.
 */
package com.dalsatra.hymusicsdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {
	/** Whether a face is in front of the camera. */
	public static volatile boolean faceInView = true;
	/** How often the face's red level rises and falls in a minute. */
	public static volatile double beatsPerMinute = 75;
	private static volatile FakeCamera previewing;

	@RealObject
	private Camera camera;

	/** Puts the device's back and front cameras in place. */
	public static void install() {
		install(true);
	}

	/** Puts the device's back camera in place, and its front camera if it has one. */
	public static void install(boolean withFront) {
		faceInView = true;
		beatsPerMinute = 75;
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, back);
		if (withFront) {
			ShadowCamera.addCameraInfo(1, front);
		}
	}

	@Implementation
	protected static Camera open(int id) {
		if (id < 0 || id >= Camera.getNumberOfCameras()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(id);
	}

	/** The camera whose preview was started last. */
	public static Camera previewingCamera() {
		return previewing == null ? null : previewing.camera;
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		previewing = this;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			Camera.Size size = camera.getParameters().getPictureSize();
			jpeg.onPictureTaken(jpeg(scene(size.width, size.height, 0), 90), camera);
		}
	}

	/**
	 * Feeds preview frames to the previewing camera's callback on this (the main) thread, at
	 * fps frames a second, running the main loop between them, until the camera is released or
	 * the time is up. Returns the number of frames fed.
	 */
	public static int feedFrames(int fps, int maxSeconds) throws InterruptedException {
		long start = System.currentTimeMillis();
		int frames = 0;
		for (long now = start; now - start < maxSeconds * 1000L; now = System.currentTimeMillis()) {
			FakeCamera cam = previewing;
			if (cam != null && cam.isReleased()) {
				break;
			}
			if (cam != null && cam.isPreviewing()) {
				Camera.Size size = cam.camera.getParameters().getPreviewSize();
				double pulse = 10 * Math.sin(2 * Math.PI * beatsPerMinute / 60 * (now - start) / 1000.0);
				cam.invokePreviewCallback(nv21(scene(size.width, size.height, pulse)));
				frames++;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(Math.max(0, start + (frames + 1) * 1000L / fps - System.currentTimeMillis()));
		}
		return frames;
	}

	/** The scene: a dark background and, when in view, a face filling the middle. */
	static BufferedImage scene(int w, int h, double pulse) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = (x - w / 2.0) / (0.45 * w), dy = (y - h / 2.0) / (0.45 * h);
				boolean face = faceInView && dx * dx + dy * dy < 1;
				img.setRGB(x, y, face ? clamp(190 + pulse) << 16 | clamp(140 + 1.2 * pulse) << 8 | 120 : 40 << 16 | 60 << 8 | 90);
			}
		}
		return img;
	}

	static byte[] jpeg(BufferedImage img, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), param);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			writer.dispose();
		}
		return out.toByteArray();
	}

	/** NV21: the Y plane, then V and U for each 2x2 block. */
	static byte[] nv21(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		byte[] out = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = img.getRGB(x, y), r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				out[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
				if (y % 2 == 0 && x % 2 == 0) {
					int uv = w * h + (y / 2) * w + x;
					out[uv] = (byte) clamp(0.5 * r - 0.4187 * g - 0.0813 * b + 128);
					out[uv + 1] = (byte) clamp(-0.1687 * r - 0.3313 * g + 0.5 * b + 128);
				}
			}
		}
		return out;
	}

	static int clamp(double v) {
		return (int) Math.max(0, Math.min(255, Math.round(v)));
	}
}
