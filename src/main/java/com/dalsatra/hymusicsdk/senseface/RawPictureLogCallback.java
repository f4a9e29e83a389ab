/*
 * Picture callback that only logs that raw picture data arrived; the data and camera arguments are
 * ignored.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.util.Log;

final class RawPictureLogCallback implements PictureCallback {

    public final void onPictureTaken(byte[] data,
                               Camera camera) {
        Log.i("EMOKITSDK", "myRawCallback:onPictureTaken...");
    }
}
