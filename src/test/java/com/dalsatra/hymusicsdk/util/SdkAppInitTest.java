package com.dalsatra.hymusicsdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkAppInitTest {

	/** The host app's part: its manifest meta-data and the phone-state permission. */
	static void hostApp(Application app, int aid, String key, int animation) {
		Bundle meta = new Bundle();
		meta.putInt("AID", aid);
		meta.putString("KEY", key);
		meta.putInt("RecordTaskAnimation", animation);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = meta;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8986001234567890");
	}

	@Test
	public void createInstanceReadsMetaDataAndDevice() {
		Application app = RuntimeEnvironment.getApplication();
		hostApp(app, 100001, "secret", 1);

		sdkAppInit init = sdkAppInit.CreateInstance(app);

		assertEquals(100001, sdkAppInit.AID);
		assertEquals("secret", sdkAppInit.KEY);
		assertEquals(1, sdkAppInit.RecordTaskAnimation);
		assertEquals("8986001234567890", init.getDeviceId());
		assertEquals(Build.VERSION.RELEASE, init.getDeviceType());
	}
}
