/*
 * ImageView that draws its image inside a circle with a thin yellow ring around it. onDraw builds
 * a circular clip path once per size, draws the ring, then clips to the circle, fills it with the
 * same yellow and lets ImageView draw the image inside. onSizeChanged discards the path so it is
 * rebuilt at the new size.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 扩展ImageView控件，实现图片的裁剪
 *
 */
public class CircleImageView extends ImageView {

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public PaintFlagsDrawFilter mPaintFlagsDrawFilter = null;

	public void init() {
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		//边框的颜色
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(0xFFFFFF00);
	}

	/**
	 * 圆形裁剪路径
	 */
	private Path clipPath;
	private Paint paint;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 圆环的宽高
		float height = getMeasuredHeight() - 3;
		float width = getMeasuredWidth() - 3;
		// The path is built once for each size; onSizeChanged drops it.
		if (this.clipPath == null) {
			this.clipPath = new Path();
			clipPath.addCircle(width / 2, height / 2, Math.min(width / 2,
					height / 2), Path.Direction.CCW);
			clipPath.close();
		}

		//实现边框的画
		canvas.drawCircle(width / 2, height / 2, Math.min(width / 2,
				height / 2) + 1.5f, paint);

		//真正实现剪切的代码开始
		int saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		canvas.clipPath(clipPath, Region.Op.REPLACE);

		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		//画背景色
		canvas.drawColor(0xFFFFFF00);

		//画图片
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
		//真正实现剪切的代码结束
	}

}
