/*
 * Keeps SDK-wide state in static fields: device id and type, app id, key, registration details and
 * the uid obtained from registration. CreateInstance builds one instance with double-checked
 * locking. Its constructor reads device data through AdvancedInformation, and AID, KEY and
 * RecordTaskAnimation from the app's manifest meta-data. registerforuid stores the platform
 * credentials and starts RegisterTask on a new thread, which reads them back and writes uid.
 */
package com.dalsatra.hymusicsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.dalsatra.hymusicsdk.basicinfo.AdvancedInformation;
import com.dalsatra.hymusicsdk.basicinfo.phoneInfo;

public class sdkAppInit {
	public static int RecordTaskAnimation = 0;

	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Although an instance method, this writes the static field that all code shares.
	 */
	public void setDeviceType(String deviceType) {
		sdkAppInit.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		sdkAppInit.deviceId = deviceId;
	}

	private sdkAppInit(Context context) {
		AdvancedInformation aInformation = AdvancedInformation
				.getSingleton(context);
		phoneInfo phoneInfo = aInformation.getp();
		// The device id comes from the SIM serial and the type from the Android version.
		deviceId = phoneInfo.getSimSerial();
		deviceType = phoneInfo.getAndroidVersion();

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Meta-data keys that are absent, or no meta-data at all, leave the earlier static values
			// in place.
			if (appInfo.metaData != null) {
				if (appInfo.metaData.containsKey("AID")) {
					AID = appInfo.metaData.getInt("AID");
				}
				if (appInfo.metaData.containsKey("KEY")) {
					KEY = appInfo.metaData.getString("KEY");
				}
				if (appInfo.metaData.containsKey("RecordTaskAnimation")) {
					RecordTaskAnimation = appInfo.metaData
							.getInt("RecordTaskAnimation");
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.i("DEVICE", "ID IS############################ " + deviceId
				+ "type is :" + deviceType);
	}

	public static int AID;

	public static String uid;

	/**
	 * 外部获取 deviceType
	 */
	public static String deviceType;
	/**
	 * 外部获取 deviceId
	 */
	public static String deviceId;

	public static String KEY;

	/**
	 * volatile lets the double-checked lock in CreateInstance see a fully built instance.
	 */
	private static volatile sdkAppInit instance;

	public static String otherplatuid;
	public static String platflag;
	public static String password;

	/**
	 * One Runnable is shared by every registerforuid call, and each call starts a new Thread on
	 * it.
	 */
	private static Runnable registerTask = new RegisterTask();

	public static sdkAppInit CreateInstance(Context context) {
		if (instance == null) {
			synchronized (sdkAppInit.class) {
				// This second check, inside the lock, stops two threads that both saw null from
				// each building an instance; once one exists, the context of later calls is
				// ignored.
				if (instance == null) {
					instance = new sdkAppInit(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Only stores the credentials; no network call starts here.
	 */
	public static void register(String otheruid, String platf, String pass) {
		otherplatuid = otheruid;
		platflag = platf;
		password = pass;
	}

	public static void registerforuid(String otheruid, String platf, String pass) {
		// Registration runs only when uid is null, empty or equal to deviceId; any other uid is
		// kept.
		if (uid != null&&!uid.equals("")&&!uid.equals(deviceId)) {

		} else {
			try {
				otherplatuid = otheruid;
				platflag = platf;
				password = pass;
				// The thread runs on its own, so uid is set some time after this method returns.
				new Thread(registerTask).start();
               
			} catch (Exception e) {
				// If starting the thread throws, uid falls back to deviceId.
				uid = deviceId;
			}
		}
	}

}
