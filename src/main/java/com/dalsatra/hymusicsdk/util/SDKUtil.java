/*
 * Shared SDK constants: camera ids (0 back, 1 front), message codes, a prompt asking the user to
 * speak into the microphone, a response code string and run-type labels.
 */
package com.dalsatra.hymusicsdk.util;

public abstract class SDKUtil {
	public static final int VIEWFINSIH = 1001;

	public static final int Back_camera = 0;
	public static final int Front_carmera = 1;
	public static final int STOPVOICE = 1201;
public static final String VOICESHOW = "请对着话筒说话";
	public static final int RATETIME = 20000;
	public static final String rescode = "200";
	public static String DEVICE_TYPE_SIMULATOR = "SIMULATOR";
	/**
	 * Not final, so other code can change it at run time.
	 */
	public static String RUNTYPE = "NO_SIMULATOR";
	public static final String SDKDEFAULTTYPE = "android";
}
