/*
 * Runs on a background thread, reading 16-bit mono audio at 8000 Hz into blocks of at least 4096
 * samples. Each block becomes a volume level and an in-place FFT. Frames 11 to 39 supply volume
 * samples, and their mean at frame 40 sets baseline, which shifts every speech threshold used from
 * frame 41 on. From then on informationch2 keeps a speech-segment state machine in the fields and
 * appends volume peaks, frequency peaks, pacing and pause rates to the LyData created when
 * recording starts. Cancelling the task clears recording and releases the recorder.
 */
package com.dalsatra.hymusicsdk.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsatra.hymusicsdk.tools.RealDoubleFFT;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CopyOfRecordTask extends AsyncTask<Void, Integer, Void> {

	private int sampleRate = 8000;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int fftSize = 256;

	/**
	 * These hold a millisecond timestamp or, right after a subtraction, an elapsed duration,
	 * depending on where the segment cycle is.
	 */
	private double segmentStartTime = 0;
	private double pauseStartTime = 0;
	/**
	 * Float copies of sampleRate and fftSize keep the bin-to-Hz conversion fractional: bin 3 gives
	 * 46.875 Hz, not the 46 that integer division would give.
	 */
	private float sampleRateFloat = 8000;
	private float fftSizeFloat = 256;

    private boolean inSpeech = false;
	/**
	 * Boxed Double volume levels from frames 11 to 39, read only at frame 40 to compute baseline.
	 */
	private ArrayList volumeSamples = new ArrayList();
	/**
	 * 0 means the current volume fall has not been reported yet; each further falling frame
	 * increments it, so one peak is reported once.
	 */
	private int peakRunCount = 0;
	private double peakValue = 0;
	private float freqPeak = 0;
	private int freqPeakRunCount = 0;
	private double prevVolumePeak = 0;
	private int syllableCount = 0;
	private double paceSpeed = 0;
	private double paceTime = 0;
	private boolean riseDetected = false;
	private boolean fallDetected = false;
	private boolean changeDetected = false;
	private int volume = 0;
	private float freqValue = 0;
	private int wordCount = 0;
	private int frameCount = 0;
	/**
	 * Set to 44 minus the mean calibration volume, so a mean of 50 gives -6, raising the start
	 * threshold 61 - baseline to 67 and the continue/end threshold 45 - baseline to 51.
	 */
	private int baseline = 0;
    private String TAG = "uploadvoicetag";
	private RealDoubleFFT fft;
	private LyData lyData;


	/**
	 * Sum of squares of three consecutive spectrum entries, used to find the strongest three-bin
	 * window.
	 */
	private static double magnitude(double real, double imag, double imag2) {
		return Math.abs(real * real + imag * imag + imag2 * imag2);
	}

	/**
	 * Rounds half up to two decimals through BigDecimal: 3.14159 becomes 3.14 and 2.718 becomes
	 * 2.72. Rates passed here come from 60 / ms * 1000, a per-minute count, so 1500 ms gives 40.0.
	 */
	public double changep2(double param) {
		BigDecimal b = new BigDecimal(param);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Expects toTransform[0] to hold at least fftSize values already transformed in place by
	 * fft.ft. Per-frame decisions run only at the last index, after freqRange and mag0 are complete.
	 */
	public void informationch2(double[]... toTransform) {
		// 分贝 语速 频率
	      double mag0 = 0,sum=0,avg=0,magSum=0;
	        double[] freqRange = new double[2];
	    int hitCount = 0;
	    // 计算平均值
        for (int i = 2; i < 130; i++) {
            sum+=Math.abs(toTransform[0][i]);
        }
        // The threshold is three times the mean absolute value of bins 2 to 129 (128 values); only
        // bins above it count toward freqRange.
        avg=sum/128*3;
		for (int i = 2; i < fftSize; i++) {
            if(Math.abs(toTransform[0][i]) > avg){
                 if(hitCount == 0){
                     // Bin to Hz is i * 8000 / 256 / 2 = i * 15.625, so i = 64 gives 1000 Hz.
                     // freqRange[0] is the first bin above the threshold and freqRange[1] the last
                     // one after it. With a single hit, freqRange[1] stays 0.
                     freqRange[0] = i*sampleRateFloat/fftSizeFloat/2;                               //最小值
                 }
                else{
                     freqRange[1] = i*sampleRateFloat/fftSizeFloat/2;                             //最大值
                }
                hitCount++;
            }

            // magSum covers bins 2 to 128 and is the denominator of the ratio y at the end.
            if (i <= 128) {
                magSum += Math.abs(toTransform[0][i]);
            }
			if (mag0 <= magnitude(toTransform[0][i - 2], toTransform[0][i - 1], toTransform[0][i])) {
				mag0 = magnitude(toTransform[0][i - 2], toTransform[0][i - 1], toTransform[0][i]);
                Log.i(TAG,"最大值:"+mag0);
			}
            // freqValue is cleared first when volume is below the start threshold; a continuing
            // segment recomputes it below, so the clear only sticks on frames that are not speech
            // frames.
            if(61-baseline >volume & i == fftSize - 1){
                freqValue = 0;
            }
			if ( i == fftSize - 1) {                            //每一帧数据
				// A segment starts only when volume exceeds 61 - baseline with no syllable counted
				// yet. Once started, it continues while volume stays above the lower 45 -
				// baseline. changeDetected marks a speech frame.
				riseDetected = 61-baseline < volume & syllableCount == 0;
				fallDetected = volume > 45-baseline & syllableCount != 0;
				changeDetected = riseDetected || fallDetected;
			}

			if ( i == fftSize - 1 && changeDetected) {
				// The cast applies to the sum before integer division: min 500 Hz and max 1000 Hz
				// give (int) 2500 / 3 = 833.
				freqValue = (int) (freqRange[0]+2*freqRange[1])/3;
				// prevVolumePeak follows volume upward; the first frame below it reports the peak
				// to lyst. Later falls only lower prevVolumePeak and bump peakRunCount until a new
				// rise resets it. Equal volumes change nothing.
				if (prevVolumePeak < volume) {
					prevVolumePeak = volume;
					peakRunCount = 0;
				}
				if (prevVolumePeak > volume) {
					peakValue = prevVolumePeak;
					if (peakRunCount == 0) {
						lyData.getLyst(peakValue);
						Log.i(TAG, "分贝波峰:" + peakValue);
					}
					prevVolumePeak = volume;
					peakRunCount++;
				}
				Log.i(TAG, "分贝:" + volume );
				// Frequency peaks follow the same rise-then-first-fall rule, each reported to
				// lyhz.
				if (freqPeak < freqValue) {
					freqPeak = freqValue;
					freqPeakRunCount = 0;
				} else if (freqPeak > freqValue) {
					if (freqPeakRunCount == 0) {
						lyData.getLyhz(freqPeak);
						// paceTime holds the last peak's timestamp and becomes the interval here.
						// The first interval is measured from 0, so it exceeds 10000 ms and is
						// skipped; later intervals under 10 s go to lysp as per-minute rates.
						paceTime = System.currentTimeMillis() - paceTime;
						if (paceTime < 10000) {
							paceSpeed = changep2(60 / paceTime * 1000);
							lyData.getLysp(paceSpeed);
						}
						Log.i(TAG, "频率波峰:" + freqPeak+"速度:"+paceSpeed);
						paceTime = System.currentTimeMillis();
					}
					freqPeak = freqValue;
					freqPeakRunCount++;
				}
                Log.i(TAG,"频率波:"+freqValue+"::"+syllableCount+":max:"+freqRange[1]+":min:"+freqRange[0]);
				if (syllableCount == 0) {
					// On a segment's first speech frame, pauseStartTime, stamped when the last
					// segment ended, becomes the pause length. Pauses under 10 s go to lypa, e.g.
					// 3000 ms gives 20.0.
					pauseStartTime = System.currentTimeMillis() - pauseStartTime;
					if (10000 > pauseStartTime) {
						double d1 = changep2(60 / pauseStartTime * 1000);
						lyData.getLypa(d1);
						Log.i(TAG, "停顿:" + pauseStartTime / 1000 + "::" + d1);
					}
				}
				// A nonzero count switches detection to the lower continue threshold.
				syllableCount = syllableCount + 1;
				// segmentStartTime is stamped only on the segment's first speech frame.
				if (!inSpeech) {
					segmentStartTime = System.currentTimeMillis();
				}
				inSpeech = true;
			}

			// A speech frame always has volume above 45 - baseline, so a frame either extends or
			// ends a segment, never both. The duration and its rate are only logged. The resets
			// let the next segment start fresh, and pauseStartTime starts timing the pause.
			if ( i == fftSize - 1 & volume < 45-baseline & inSpeech) {
				segmentStartTime = System.currentTimeMillis() - segmentStartTime;
				double d = changep2(60 / segmentStartTime * 1000);
				Log.i(TAG, "字数:" + wordCount++ + "音长:" + syllableCount
						+ "持续:" + segmentStartTime / 1000 + "::" + d);
				pauseStartTime = System.currentTimeMillis();
				inSpeech = false;
				Log.i(TAG, "风比" + prevVolumePeak);
				prevVolumePeak = 0;
				freqPeak = 0;
				syllableCount = 0;
			}
		}
        // Ratio of the strongest three-bin energy to the summed magnitude of bins 2 to 128, scaled
        // by 126; it is only logged.
        double y=mag0/magSum*126;
        if(y >10){
            Log.i(TAG,"真正比值"+y);
        }

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
	}

	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled() called");
		recording = false;
		// release also stops the recorder.
		audioRecord.release();
	}

	private boolean recording = true;
	private AudioRecord audioRecord;

	@Override
	protected Void doInBackground(Void... params) {

		// Any exception ends the loop: it is printed, the recorder released and the task returns
		// null.
		try {
			// buffer and inputFile are both sized N, so each read can fill a block of up to N
			// samples.
			int N = AudioRecord
					.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			if (N < 4096) {
				N = 4096;
			}
			audioRecord = new AudioRecord(AudioSource.DEFAULT, sampleRate,
					channelConfig, audioFormat, N);

			short[] buffer = new short[N];

			audioRecord.startRecording();

			lyData = new LyData();
			int count = 0;
			double[] inputFile = new double[N];
			// fft is sized fftSize while inputFile holds N samples; informationch2 reads only the
			// first fftSize entries.
			fft = new RealDoubleFFT(fftSize);

			// Cancelling ends the loop; onCancelled then stops the recorder.
			while (recording && !isCancelled()) {
				long v = 0;

				// frameCount drives the phases: frames 11 to 39 collect volume, frame 40 computes
				// baseline, and later frames are analysed. It is never reset here.
				frameCount++;
				//		从AudioRecord读取数据
				int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
				// 将buffer内容取出，进行平方和运算
				for (int i = 0; i < bufferReadResult; i++) {
					// A squared sample is at most 32768 * 32768 = 1073741824, which fits in int
					// before being added to the long sum.
					v += buffer[i] * buffer[i];
					inputFile[i] = buffer[i] / (double) 32767;
				}
				// An all-silent block keeps the previous volume, avoiding log10 of 0. Otherwise
				// volume is the RMS level in dB against full scale plus 90: an RMS of 3277 gives
				// log10(0.1) = -1, so -20 + 90 = 70.
				if (v != 0) {
					volume = (int) (20.0 * Math.log10(Math
							.sqrt(v / bufferReadResult) / 32768)) + 90;
					Log.i(TAG, "声 :" + volume);

				}
				if (frameCount > 10 & frameCount < 40) {
					volumeSamples.add((double) volume);
				}
				if (frameCount == 40) {
					double toall = 0;
					int size = volumeSamples.size();
					for (int i = 0; i < size; i++) {
						toall += (double) volumeSamples.get(i);
					}
					// The mean is rounded to two decimals and the result truncated toward zero: a
					// mean of 47.55 gives (int) -3.55 = -3.
					baseline = (int) (44 - changep2(toall / size));
					Log.i(TAG, "平均值:" + changep2(toall / size));
				}

				// The FFT runs on every frame, including calibration frames whose spectra are not
				// used.
				fft.ft(inputFile);
				if (frameCount > 40) {
					informationch2(inputFile);
				}
				// onProgressUpdate only logs.
				publishProgress(count);
				count++;

			}

			Log.v("The DOS available:", "::");
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			if (audioRecord != null) {
				audioRecord.release();
			}
		}

		return null;

	}

}
