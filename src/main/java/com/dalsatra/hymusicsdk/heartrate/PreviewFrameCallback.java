/*
 * Wraps each camera preview frame as an NV21 image sized from the view and dispatches on the
 * view's state: 0 runs face detection, 2 runs heart-rate sampling, and 3 finishes; other states
 * ignore frames.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;

final class PreviewFrameCallback implements PreviewCallback {
	private cameraView view;

	PreviewFrameCallback(cameraView view) {
		this.view = view;
	}

	public final void onPreviewFrame(byte[] data, Camera cam) {
		YuvImage image = new YuvImage(data, ImageFormat.NV21, view.previewWidth, view.previewHeight, null);
		switch(view.state) {
		case 0:
			view.facedect(image);
			break;
		case 2:
			view.ljheartbpm(image);
			break;
		case 3:
			view.EndRate();
			break;
		}
	}
}
