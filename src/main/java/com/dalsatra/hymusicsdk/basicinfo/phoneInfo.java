/*
 * Reads the SIM serial through a TelephonyManager fetched once from the context at construction,
 * and the Android release string from Build.
 */
package com.dalsatra.hymusicsdk.basicinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机信息：SIM 卡序列号与 Android 版本。getSimSerial needs the READ_PHONE_STATE permission.
 */
public class phoneInfo {
	private TelephonyManager telephonyManager;

	phoneInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getSimSerial() {
		return telephonyManager.getSimSerialNumber();
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
}
