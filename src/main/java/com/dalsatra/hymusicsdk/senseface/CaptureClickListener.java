/*
 * Handles clicks on the capture button by taking a picture at a pixel size derived from the
 * activity's configured width and height in dp.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.view.View;

import com.dalsatra.hymusicsdk.util.DisplayUtil;

final class CaptureClickListener implements View.OnClickListener {

	private CameraActivity activity;

	CaptureClickListener(CameraActivity activity) {
        this.activity = activity;
	}


	public final void onClick(View view) {

		if (view.getId() == activity.takePictureButton.getId()) {

			// The pixel size is computed once and cached on the activity, so later clicks reuse
			// it.
			if (activity.pictureSize == null) {
				activity.pictureSize = activity.getScreenMetrix(DisplayUtil.dip2px(activity, activity.pictureWidthDp), DisplayUtil.dip2px(activity, activity.pictureHeightDp));
			}
			//按指定尺寸拍照
			CameraInterface.getInstance().doTakePicture(activity.pictureSize.x, activity.pictureSize.y);
		}
	}
}
