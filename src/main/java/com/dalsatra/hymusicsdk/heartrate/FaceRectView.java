/*
 * Draws a red translucent guide frame over the camera preview for positioning the face. The
 * constructor derives an outer box covering the middle three fifths of the given size, or of the
 * screen when the map has no width. onDraw strokes that box plus a smaller band inside its upper
 * part.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.widget.ImageView;

import java.util.Map;

public class FaceRectView extends ImageView {
	private Paint strokePaint;
	private int boxLeft;
	private int boxRight;
	private int boxTop;
	private int boxBottom;
	public FaceRectView(Context context,Map map) {
		super(context);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(2.5f);
		strokePaint.setAlpha(100);
		int mwidth=0;
		int mhigh=0;
		// When width is present, height must also be a numeric string in the map.
		if(map.containsKey("width")){
			mwidth=Integer.parseInt((String) map.get("width"));
			mhigh=Integer.parseInt((String)map.get("height"));
		}else{
			mwidth=this.getResources().getDisplayMetrics().widthPixels;
			mhigh=this.getResources().getDisplayMetrics().heightPixels;
		}
		boxLeft=mwidth/5;
		boxRight=mwidth*4/5;
		boxTop=mhigh/5;
		boxBottom=mhigh*4/5;
	}
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        Rect myRect1=new Rect(boxLeft,boxTop,boxRight,boxBottom);
        // Example: a 1000x2000 size gives the outer box 200,400,800,1600 and the inner band
        // 240,520,760,800.
        Rect myRect2=new Rect((int)(boxLeft*1.2),(int)(boxTop*1.3),(int)(boxRight*0.95),boxTop*2);
        canvas.drawRect(myRect1, paint);
        canvas.drawRect(myRect2, paint);
        super.onDraw(canvas);
    }
}
