/*
 * Builds a camera capture layout in code: a FrameView configured from the map stacks the camera
 * preview surface under a mask view, and a capture image button is added next to it.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalsatra.hymusicsdk.heartrate.FrameView;
import com.dalsatra.hymusicsdk.senseface.preview.CameraSurfaceView;

import java.util.Map;

public class PictureView extends RelativeLayout
{
    /**拍照按钮*/
    private ImageButton pictureButton;

    private CameraSurfaceView surfaceView;

    public PictureView(Context context, Map map)
    {
        super(context);
        FrameView frameView = new FrameView(context, map);
        surfaceView = new CameraSurfaceView(context, null);
        MaskView maskView = new MaskView(context, null);
        frameView.addView(surfaceView);
        frameView.addView(maskView);
        pictureButton = new ImageButton(context);
        // Both children are added without layout parameters, so RelativeLayout places each at its
        // top-left corner.
        addView(frameView);
        addView(pictureButton);
    }

    public  void show() {
    }
}
