/*
 * Opens the camera off the UI thread with the activity as the open callback, so cameraHasOpened
 * runs on this thread.
 */
package com.dalsatra.hymusicsdk.senseface;

import java.util.Map;

final class OpenCameraThread extends Thread {

	private final Map cameraParams;
    private CameraActivity activity;
	OpenCameraThread(CameraActivity activity,final Map cameraParams) {
        this.activity = activity;
		this.cameraParams = cameraParams;
	}

	@Override
	public final void run() {
		CameraInterface.getInstance().doOpenCamera(activity, cameraParams);

	}
}
