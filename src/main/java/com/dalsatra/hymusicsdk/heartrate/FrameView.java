/*
 * Stacks the camera preview beneath the face guide overlay, since later children of a FrameLayout
 * draw on top.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public class FrameView extends FrameLayout {
	private cameraView cameraPreview;
	
	public cameraView getcmview(){
		return cameraPreview;
	}
	private FaceRectView faceRectView;
	public FaceRectView getface(){
		return faceRectView;
	}
	public FrameView(Context context,Map map) {
		super(context);
		cameraPreview=new cameraView(context,map);
		faceRectView=new FaceRectView(context,map);
		// A width in the map fixes the preview to width by height pixels; otherwise it uses
		// default layout parameters.
		if(map.containsKey("width")){
			int mwidth=Integer.parseInt((String) map.get("width"));
			int mhigh=Integer.parseInt((String)map.get("height"));
			addView(cameraPreview,mwidth,mhigh);
		}else{
		  addView(cameraPreview);
		}
		  addView(faceRectView);
	}
	public void show(){
		
	}
}
