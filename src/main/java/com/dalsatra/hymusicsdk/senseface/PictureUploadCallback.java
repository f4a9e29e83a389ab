/*
 * Camera JPEG callback that decodes the captured bytes, rotates the bitmap 90 degrees, saves it to
 * a file, and uploads that file on a new thread, logging the server response. Once bytes arrive
 * the preview is stopped, and it is restarted at the end of every call, so previewing ends true
 * whether or not decoding or the upload worked.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.util.Log;

import com.dalsatra.hymusicsdk.netaccess.SenseUploadUtil;
import com.dalsatra.hymusicsdk.util.FileUtil;
import com.dalsatra.hymusicsdk.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class PictureUploadCallback implements PictureCallback {
	
	private CameraInterface cameraInterface;
	
	PictureUploadCallback(CameraInterface cameraInterface) {
		this.cameraInterface = cameraInterface;
	}
	@Override
	public final void onPictureTaken(final byte[] data, final Camera camera) {
		Log.i("FACESDK", "myJpegCallback:onPictureTaken...");
		Bitmap b = null;
		// With null data the preview is never stopped here, yet it is still restarted below.
		if (null != data) {
			b = BitmapFactory.decodeByteArray(data, 0, data.length);
			cameraInterface.camera.stopPreview();
			cameraInterface.previewing = false;
		}
		// decodeByteArray gives null for bytes it cannot decode; then nothing is saved or
		// uploaded.
		if (b != null) {
			// 旋转后保存到文件，再上传到服务器
			Bitmap newb = ImageUtil.getRotateBitmap(b, 90.0f);
			final String filename = FileUtil.saveBitmap(newb);
			// The upload runs off the callback's (main) thread; a failure is only printed, and the
			// preview restarts either way.
			new Thread(new Runnable() {
			public void run() {
			try {
				Map<String, String> textMap = new HashMap<String, String>();
				textMap.put("api_user", "YOUR_API_USER");
				textMap.put("api_key", "YOUR_API_KEY");
				
				Map<String, File> fileMap = new HashMap<String, File>();
				File file = new File(filename);
				fileMap.put("upload", file);
				// Sends the same api_user, api_key and upload fields as the first step of the
				// emotion task, but through post rather than sslpost.
				String response = SenseUploadUtil.post("https://api.sensetime.com/v1/upload_image", textMap, fileMap);
				Log.i("FACESDK", "SDK>>>>" + response);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
			}).start();
		
			
		}
		// 重新浏览
		cameraInterface.camera.startPreview();
		cameraInterface.previewing = true;
	}

}
