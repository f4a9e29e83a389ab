/*
 * Holds one shared Android camera for the face-capture screens: it opens the front or back camera,
 * attaches a preview surface or texture, sets picture and preview sizes, takes photos and releases
 * the device. Calls run in the order doOpenCamera, doStartPreview, doTakePicture, doStopCamera,
 * because a picture is only taken while previewing is true, and only configurePreview sets it. The
 * package-visible fields camera, previewing, handler, filename and the picture size are shared
 * with the callback objects built in the constructor. The constructor also starts a background
 * HandlerThread whose looper drives the emotion message handler.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dalsatra.hymusicsdk.util.CamParaUtil;
import com.dalsatra.hymusicsdk.util.SDKUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class CameraInterface {
	// 摄像头打开完成时回调
	public interface CamOpenOverCallback
	{
		void cameraHasOpened();
	}

	/**
	 * Created lazily by getInstance; the private constructor allows no other instances.
	 */
	private static CameraInterface instance = null;
	Camera camera;
	boolean previewing = false;

	EmotionMessageHandler handler = null;
	private Camera.Parameters parameters = null;

	/**
	 * 摄像头是前置（1）还是后置（0）
	 */
	private int cameraFacing = CameraInfo.CAMERA_FACING_BACK;
	// Photo size
	int pictureWidth, pictureHeight;

	/**
	 * 获取相机单例
	 */
	public static synchronized CameraInterface getInstance() {
		if (null == instance) {
			instance = new CameraInterface();
		}
		return instance;
	}

	private ShutterCallback myShutterCallback = new ShutterLogCallback();
	private PictureCallback myjpegCallback = new PictureUploadCallback(this);
	String filename = "";
	/**
	 * 打开摄像头
	 * 
	 * @param cameraParams
	 *            参数表，front_camera 指定前置（1）或后置摄像头
	 * 
	 */
	public void doOpenCamera(final CamOpenOverCallback callback,
			final Map cameraParams) {
		Log.i("EMOKITSDK", "Camera open....");
		// Reopening releases the previous camera and resets previewing, so the next doStartPreview
		// configures the new camera instead of only stopping.
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}

		// 根据前端传入的参数判断当前启用前置（1）还是后置(0)
		// 默认前置
		cameraFacing = SDKUtil.Front_carmera;
		if (cameraParams.containsKey("front_camera")) {
			String str_front_camera = (String) cameraParams.get("front_camera");

			// A non-numeric value makes parseInt throw NumberFormatException out of this method.
			cameraFacing = Integer.parseInt(str_front_camera);

		}

		int id = 0;

		// 判断机型
		if (SDKUtil.DEVICE_TYPE_SIMULATOR.equals(SDKUtil.RUNTYPE)) {
			// 模拟器
			id = 0;
		} else {
			// 设备
			// cameraFacing为1 启用前置
			if (cameraFacing == SDKUtil.Front_carmera) {
				// Scans for the first front-facing camera; if the loop finds none, ci ends equal
				// to the camera count and id becomes -1.
				int ci = 0;
				CameraInfo cameraInfo = new CameraInfo();
				for (; ci < Camera.getNumberOfCameras(); ci++) {
					Camera.getCameraInfo(ci, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						break;
					}
				}

				if (ci < Camera.getNumberOfCameras()) {
					id = ci;
				} else {
					id = -1;// 要获取的摄像头不存在
				}
			} else {
				id = findBackCamera();
			}
		}

		// If opening fails the method returns without calling the callback, so the caller is never
		// told the camera opened.
		try {
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			// 摄像头不存在或无法打开
			e.printStackTrace();
			return;
		}

		Log.i("EMOKITSDK", "Camera open over....");
		callback.cameraHasOpened();
	}

	/**
	 * Returns the index of the first back-facing camera, or -1 when there is none or no camera at
	 * all.
	 */
	private static int findBackCamera() {
		int cameraId = -1;
		// Search for the back facing camera
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		// for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		Log.i("EMOKITSDK", "doStartPreview...");
		// A call while previewing only stops the preview and returns, without reconfiguring the
		// camera; the next call starts it again.
		if (previewing) {
			camera.stopPreview();
			previewing = false;
			return;
		}

		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			configurePreview(previewRate);
			
		}
	}

	public void doStartPreview(SurfaceTexture holder, float previewRate) {

		Log.i("EMOKITSDK", "doStartPreview...");
		if (previewing) {
			camera.stopPreview();
			previewing = false;
			return;
		}

		if (camera != null) {
			try {
				camera.setPreviewTexture(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			configurePreview(previewRate);
		}
	}

	/**
	 * The preview callback is cleared before stopping so no frame reaches a released camera; with
	 * camera null, preview and picture calls do nothing until the next open.
	 */
	public void doStopCamera() {
		if (null != camera) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}

	Runnable callbackTask;

	/**
	 * 使用默认照片尺寸拍照
	 */

	public void doTakePicture() {
		if (previewing && (camera != null)) {

			// The JPEG goes to the default callback, at the picture size chosen by
			// configurePreview.
			camera.takePicture(myShutterCallback, null, myjpegCallback);
		}
	}

	/**
	 * 重载方法，用于主动指定取照片大小
	 */

	public void doTakePicture(int w, int h) {
		if (previewing && (camera != null)) {
			Log.i("EMOKITSDK", "width = " + w + " h = " + h);
			// The requested size is stored in the shared fields before capture starts, and the
			// JPEG goes to the size-aware callback instead of the default one.
			pictureWidth = w;
			pictureHeight = h;
			camera.takePicture(myShutterCallback, null, myPictureCallback_JPG);
		}
	}

	private CameraInterface() {

		// 未使用的原始数据回调
		new RawPictureLogCallback();
		filename = "";

		myPictureCallback_JPG = new PictureSizeCallback(this);

		callbackTask = new EmotionDetectTask(this);

		// Messages sent to handler are processed on this background thread, not on the caller's
		// thread.
		HandlerThread ht = new HandlerThread("FaceRate");
		ht.start();

		Looper looper = ht.getLooper();
		handler = new EmotionMessageHandler(looper);
	}

	PictureCallback myPictureCallback_JPG;

	/**
	 * Reads the current picture size from the camera, so an open camera is required.
	 */
	public Point doGetPrictureSize() {
		Size pictureSize = camera.getParameters().getPictureSize();
		return new Point(pictureSize.width, pictureSize.height);
	}

	private void configurePreview(float ratio) {

		if (camera != null) {
			// Both sizes are picked from the device's supported lists by CamParaUtil, using the
			// requested ratio and the same 800 argument.
			parameters = camera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);// Sets the image
															// format for
															// picture
			Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
					parameters.getSupportedPictureSizes(),
					ratio, 800);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);

			Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(
					parameters.getSupportedPreviewSizes(), ratio,
					800);
			parameters
					.setPreviewSize(previewSize.width, previewSize.height);

			// Rotates only the on-screen preview by 90 degrees; the picture data is not rotated by
			// this call.
			camera.setDisplayOrientation(90);

			final List<String> modes = parameters.getSupportedFocusModes();
			// Continuous video focus is set only when the device lists it; otherwise the default
			// focus mode stays.
			if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			camera.setParameters(parameters);
			camera.startPreview();
			previewing = true;
			// Parameters are read again after startPreview so the logs show the sizes the camera
			// applied.
			parameters = camera.getParameters();
			Log.i("EMOKITSDK", ":PreviewSize" + "--With = "
					+ parameters.getPreviewSize().width + "Height = "
					+ parameters.getPreviewSize().height);

			Log.i("EMOKITSDK", ":PictureSize" + "--With = "
					+ parameters.getPictureSize().width + "Height = "
					+ parameters.getPictureSize().height);
		}
	}
}
