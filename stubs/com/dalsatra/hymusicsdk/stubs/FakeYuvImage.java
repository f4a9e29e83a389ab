/*
 * Stand-in for the device's YUV to JPEG encoder (a shadow of android.graphics.YuvImage): under
 * Robolectric compressToJpeg returns false and writes nothing; this one encodes the NV21
 * rectangle to a real JPEG, as the device does.
 */
package com.dalsatra.hymusicsdk.stubs;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class FakeYuvImage {
	@RealObject
	private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		int w = image.getWidth(), h = image.getHeight();
		if (!new Rect(0, 0, w, h).contains(rect)) {
			throw new IllegalArgumentException("rectangle is not inside the image");
		}
		byte[] yuv = image.getYuvData();
		BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				int uv = w * h + (y / 2) * w + (x / 2) * 2;
				double luma = yuv[y * w + x] & 0xff, v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				out.setRGB(x - rect.left, y - rect.top, FakeCamera.clamp(luma + 1.402 * v) << 16
						| FakeCamera.clamp(luma - 0.344 * u - 0.714 * v) << 8 | FakeCamera.clamp(luma + 1.772 * u));
			}
		}
		try {
			stream.write(FakeCamera.jpeg(out, quality));
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}
