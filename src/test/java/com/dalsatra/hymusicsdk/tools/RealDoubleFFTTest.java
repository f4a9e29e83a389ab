/*
 * Checks that RealDoubleFFT transforms a 16-sample signal in place into FFTPACK's packed order: DC
 * first, then the real and imaginary parts of each bin, with Nyquist last.
 */
package com.dalsatra.hymusicsdk.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RealDoubleFFTTest {
	@Test
	public void keepsFftpackOrder() {
		int n = 16;
		double[] x = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = 1 + Math.cos(2 * Math.PI * 3 * i / n) + 2 * Math.sin(2 * Math.PI * 5 * i / n) + (i % 2 == 0 ? 1 : -1);
		}
		new RealDoubleFFT(n).ft(x);
		double[] expected = new double[n];
		expected[0] = n; // DC
		expected[5] = n / 2.0; // re of bin 3
		// Bin k's imaginary part sits at index 2k, so bin 5 lands at 10, and a sine of amplitude 2
		// gives -2·n/2 = -n.
		expected[10] = -n; // im of bin 5
		expected[n - 1] = n; // Nyquist
		for (int i = 0; i < n; i++) {
			assertEquals("x[" + i + "]", expected[i], x[i], 1e-9);
		}
	}
}
