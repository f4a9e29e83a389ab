package com.dalsatra.hymusicsdk.tools;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Forward real FFT of an even length n, in place and unscaled, in FFTPACK order: x[0] is the DC
 * term, x[2k-1] and x[2k] the real and imaginary parts of bin k, x[n-1] the Nyquist term.
 */
public class RealDoubleFFT {
	private final int n;
	private final DoubleFFT_1D fft;

	public RealDoubleFFT(int n) {
		this.n = n;
		this.fft = new DoubleFFT_1D(n);
	}

	public void ft(double[] x) {
		// JTransforms leaves Re[0], Re[n/2], Re[1], Im[1], ...: move the Nyquist term to the end.
		fft.realForward(x);
		double nyquist = x[1];
		System.arraycopy(x, 2, x, 1, n - 2);
		x[n - 1] = nyquist;
	}
}
