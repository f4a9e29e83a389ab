/*
 * Rotates a bitmap into a new one through a Matrix, keeping the whole source area, with no
 * filtering.
 */
package com.dalsatra.hymusicsdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {
	/**
	 * 旋转 Bitmap，返回新图。
	 */
	public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
	}
}
