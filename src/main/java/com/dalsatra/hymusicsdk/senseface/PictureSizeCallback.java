package com.dalsatra.hymusicsdk.senseface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;

import com.dalsatra.hymusicsdk.util.FileUtil;
import com.dalsatra.hymusicsdk.util.ImageUtil;

/**
 * Camera JPEG callback for doTakePicture(w, h): brings the shot to the asked size, turns it 90
 * degrees, saves it as CameraInterface.filename and runs callbackTask off the main thread.
 */
final class PictureSizeCallback implements PictureCallback {

	private CameraInterface cameraInterface;

	PictureSizeCallback(CameraInterface cameraInterface) {
		this.cameraInterface = cameraInterface;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap sized = Bitmap.createScaledBitmap(b, cameraInterface.pictureWidth,
				cameraInterface.pictureHeight, true);
		cameraInterface.filename = FileUtil.saveBitmap(ImageUtil.getRotateBitmap(sized, 90.0f));
		new Thread(cameraInterface.callbackTask).start();
	}
}
