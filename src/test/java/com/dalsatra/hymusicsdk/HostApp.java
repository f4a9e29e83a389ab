package com.dalsatra.hymusicsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The host app's part in the tests: its manifest meta-data, its permissions, its main loop. */
public final class HostApp {
	public static void setUp(Application app, int aid, String key, int recordTaskAnimation) {
		Bundle meta = new Bundle();
		meta.putInt("AID", aid);
		meta.putString("KEY", key);
		meta.putInt("RecordTaskAnimation", recordTaskAnimation);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = meta;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8986001234567890");
	}

	/** Runs the main loop until the latch opens, as the host app's main thread would. */
	public static void await(CountDownLatch done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.await(20, TimeUnit.MILLISECONDS)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
