/*
 * Builds one phoneInfo lazily on the first getSingleton call and hands the same instance back
 * afterwards; the context passed on later calls is ignored.
 */
package com.dalsatra.hymusicsdk.basicinfo;

import android.content.Context;

/**
 * Single shared holder of the device information.
 */
public class AdvancedInformation {
	private static AdvancedInformation singleton;
	private phoneInfo p;

	private AdvancedInformation(Context context) {
		p = new phoneInfo(context);
	}

	public static synchronized AdvancedInformation getSingleton(Context context) {
		if (singleton == null) {
			singleton = new AdvancedInformation(context);
		}
		return singleton;
	}

	public phoneInfo getp() {
		return p;
	}
}
