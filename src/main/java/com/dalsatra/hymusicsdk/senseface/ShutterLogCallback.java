/*
 * Shutter callback that only logs the moment the camera captures an image.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.hardware.Camera.ShutterCallback;
import android.util.Log;

final class ShutterLogCallback implements ShutterCallback {

    public final void onShutter() {
        Log.i("EMOKITSDK", "myShutterCallback:onShutter...");

    }
}
