/*
 * Builds the photo screen in code: the preview surface, the MaskView drawn over it, and a
 * take-picture button centred at the bottom. It then opens the camera on a separate thread with
 * the map from the intent. When the camera reports open, cameraHasOpened starts the preview with
 * the screen's aspect ratio, and leaving the screen stops the camera.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalsatra.hymusicsdk.senseface.preview.CameraSurfaceView;
import com.dalsatra.hymusicsdk.util.SerializableMap;

import java.util.Map;

/**
 * 表情检测拍照界面：相机预览、遮罩与拍照按钮。The map's front_camera picks the camera.
 */
public class CameraActivity extends Activity implements CameraInterface.CamOpenOverCallback {
	static CameraActivity instance;
	Button takePictureButton;
	Point pictureSize;
	int pictureWidthDp = 240;
	int pictureHeightDp = 320;
	private CameraSurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The intent must carry a SerializableMap under "map"; without it this line throws.
		Map map = ((SerializableMap) getIntent().getExtras().get("map")).getMap();
		FrameLayout layout = new FrameLayout(this);
		surfaceView = new CameraSurfaceView(this, null);
		layout.addView(surfaceView);
		layout.addView(new MaskView(this, null));
		takePictureButton = new Button(this);
		takePictureButton.setText("拍照");
		takePictureButton.setOnClickListener(new CaptureClickListener(this));
		layout.addView(takePictureButton, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
		new OpenCameraThread(this, map).start();
	}

	@Override
	public void cameraHasOpened() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The ratio is height over width; for example, 1920 by 1080 pixels gives about 1.78.
		CameraInterface.getInstance().doStartPreview(surfaceView.getHolder(),
				(float) dm.heightPixels / dm.widthPixels);
	}

	/**
	 * The asked photo size in pixels, bounded by the screen.
	 */
	Point getScreenMetrix(int w, int h) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Each side is clamped on its own: asking for 800 by 600 on a 720 by 1280 screen gives 720
		// by 600.
		return new Point(Math.min(w, dm.widthPixels), Math.min(h, dm.heightPixels));
	}

	@Override
	protected void onDestroy() {
		CameraInterface.getInstance().doStopCamera();
		super.onDestroy();
	}
}
