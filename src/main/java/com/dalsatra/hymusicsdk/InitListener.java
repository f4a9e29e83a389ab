package com.dalsatra.hymusicsdk;

/**
 * 初始化监听器。createRecognizer calls onInit(0) once the recognizer is built.
 */
public interface InitListener {
	public void onInit(int code);
}
