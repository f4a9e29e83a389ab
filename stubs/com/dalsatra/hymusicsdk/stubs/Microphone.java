/*
 * Stand-in for a device microphone under Robolectric (ShadowAudioRecord.setSource): 8 kHz mono
 * 16-bit samples from a rule, paced in real time, as a real microphone blocks until its samples
 * exist. Quiet room noise for the first 40 frames of 256 samples (where RecordTask takes its
 * baseline), then loud voiced syllables whose loudness and pitch rise and fall, with short pauses
 * between syllables and a long pause after every fourth.
 */
package com.dalsatra.hymusicsdk.stubs;

import android.media.AudioRecord;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
	private static final int RATE = 8000;
	private static final double QUIET = 40 * 256 / (double) RATE;
	private static final double SYLLABLE = 0.25, GAP = 0.1, PAUSE = 0.6;

	private final Random noise = new Random(7);
	private final long startNanos = System.nanoTime();
	private long sample;
	private double phase;

	/** Every AudioRecord made from now on reads from a microphone of its own. */
	public static void install() {
		Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record, r -> new Microphone()));
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
		for (int i = 0; i < size; i++) {
			data[offset + i] = next();
		}
		long wait = startNanos + sample * 1_000_000_000L / RATE - System.nanoTime();
		if (isBlocking && wait > 0) {
			try {
				Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return size;
	}

	private short next() {
		double t = sample++ / (double) RATE - QUIET;
		double value = noise.nextGaussian() * 30;
		double inCycle = t % (4 * (SYLLABLE + GAP) + PAUSE);
		double inSyllable = inCycle % (SYLLABLE + GAP);
		if (t >= 0 && inCycle < 4 * (SYLLABLE + GAP) && inSyllable < SYLLABLE) {
			double envelope = Math.sin(Math.PI * inSyllable / SYLLABLE);
			phase += 2 * Math.PI * (140 + 120 * envelope) / RATE;
			for (int k = 1; k <= 4; k++) {
				value += 9000 * envelope * Math.sin(k * phase) / k;
			}
		}
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
	}
}
