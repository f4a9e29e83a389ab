package com.dalsatra.hymusicsdk.senseface;

// 摄像头打开完成时回调
public interface CameraInterface$CamOpenOverCallback
{
	/**
	 * Invoked after Camera.open returns, on the thread that ran doOpenCamera.
	 */
	void cameraHasOpened();
}
