/*
 * Paints four translucent black bands around a clear box that spans an eighth to seven eighths of
 * the width and a fifth to four fifths of the height; for example, 800 by 1000 leaves x 100 to 700
 * and y 200 to 800 clear.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the preview around a central box where the face is to be placed.
 */
public class MaskView extends View {
	private Paint maskPaint = new Paint();

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x99000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawRect(0, 0, w, h / 5, maskPaint);
		canvas.drawRect(0, h * 4 / 5, w, h, maskPaint);
		canvas.drawRect(0, h / 5, w / 8, h * 4 / 5, maskPaint);
		canvas.drawRect(w * 7 / 8, h / 5, w, h * 4 / 5, maskPaint);
	}
}
