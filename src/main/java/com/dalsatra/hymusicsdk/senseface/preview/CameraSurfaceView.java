package com.dalsatra.hymusicsdk.senseface.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface that shows the camera preview; CameraActivity hands its holder to CameraInterface.
 */
public class CameraSurfaceView extends SurfaceView {
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
