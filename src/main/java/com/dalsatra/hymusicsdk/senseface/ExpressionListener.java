/*
 * Receives a detection start notice and, through Enddetect, the final results string.
 */
package com.dalsatra.hymusicsdk.senseface;

public interface ExpressionListener {
	public void Begindetect();

	public void Enddetect(String results);
}
