/*
 * Robolectric checks on two SDK views: a PictureView must hold a FrameView whose last two children
 * are the camera preview and then the mask, and a CircleImageView drawn into a bitmap must paint
 * its middle and leave a corner empty.
 */
package com.dalsatra.hymusicsdk.senseface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalsatra.hymusicsdk.heartrate.FrameView;
import com.dalsatra.hymusicsdk.senseface.preview.CameraSurfaceView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	@Test
	public void pictureViewHoldsPreviewAndMaskOverIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PictureView view = new PictureView(activity, new HashMap<String, String>());
		FrameView frame = (FrameView) view.getChildAt(0);
		// A ViewGroup draws its children in index order, so the last child, the mask, lands over
		// the preview.
		View preview = frame.getChildAt(frame.getChildCount() - 2);
		View mask = frame.getChildAt(frame.getChildCount() - 1);
		assertTrue(preview instanceof CameraSurfaceView);
		assertTrue(mask instanceof MaskView);
	}

	@Test
	public void circleImageViewClipsToACircle() {
		CircleImageView circle = new CircleImageView(Robolectric.buildActivity(Activity.class).setup().get());
		circle.measure(View.MeasureSpec.makeMeasureSpec(53, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(53, View.MeasureSpec.EXACTLY));
		circle.layout(0, 0, 53, 53);
		Bitmap bitmap = Bitmap.createBitmap(53, 53, Bitmap.Config.ARGB_8888);
		circle.draw(new Canvas(bitmap));
		assertEquals(0xFFFFFF00, bitmap.getPixel(25, 25));
		// Pixel (1,1) is about 35 px from the centre (26.5, 26.5), beyond the 26.5 px half-width
		// of the view, so nothing may be painted there.
		assertEquals(0, bitmap.getPixel(1, 1));
	}
}
