/*
 * Callbacks for heart-rate detection: live bpm readings, start, and the final result.
 */
package com.dalsatra.hymusicsdk.heartrate;

public interface EmoRateListener {
	public void monitor(double bpm);
    public void Begindetect();
    public void Enddetect(String results);
}
