/*
 * Robolectric tests of sdkAppInit.CreateInstance. With no metadata set up, a value already in the
 * static AID field stays. After HostApp.setUp supplies metadata, AID, KEY and RecordTaskAnimation
 * take its values, and the instance reports the expected device id and the OS release as its
 * device type.
 */
package com.dalsatra.hymusicsdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import com.dalsatra.hymusicsdk.HostApp;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkAppInitTest {

	/** Each test starts as a new app process, with no instance yet. */
	@Before
	public void newProcess() throws Exception {
		Field instance = sdkAppInit.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void createInstanceWithoutMetaDataKeepsTheDefaults() {
		// An odd marker value, so the assertion can tell that CreateInstance left AID untouched.
		sdkAppInit.AID = 7;
		sdkAppInit.CreateInstance(RuntimeEnvironment.getApplication());
		assertEquals(7, sdkAppInit.AID);
	}

	@Test
	public void createInstanceReadsMetaDataAndDevice() {
		Application app = RuntimeEnvironment.getApplication();
		HostApp.setUp(app, 100001, "secret", 1);

		sdkAppInit init = sdkAppInit.CreateInstance(app);

		assertEquals(100001, sdkAppInit.AID);
		assertEquals("secret", sdkAppInit.KEY);
		assertEquals(1, sdkAppInit.RecordTaskAnimation);
		assertEquals("8986001234567890", init.getDeviceId());
		assertEquals(Build.VERSION.RELEASE, init.getDeviceType());
	}
}
