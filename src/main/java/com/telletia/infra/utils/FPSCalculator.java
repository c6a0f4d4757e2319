package com.telletia.infra.utils;

import android.util.Log;

public class FPSCalculator {
	private long fPSCounter;
	private long totalTime;
	public int maxFrameRate = 100;
	private final int FPS_COUNTER;
	private String prefix;

	/**
	 * 
	 * @param counter
	 *            - clc FPS in counter
	 * @param prefix
	 *            - display under this name
	 */
	public FPSCalculator(int counter, String prefix) {
		this.FPS_COUNTER = counter;
		this.prefix = prefix;
	}

	/**
	 * @param timePath
	 *            - time elapsed for the last frame, in milliseconds
	 */
	public void calculateFrameRate(long timePath) {
		this.totalTime += timePath;
		this.fPSCounter++;

		if (this.fPSCounter == FPS_COUNTER) {
			// Integer division makes the average 0 below 1 ms per frame. That round is skipped
			// rather than dividing by zero.
			if (this.totalTime > 0 && (this.totalTime / this.fPSCounter) > 0) {
				long fPS = 1000 / (this.totalTime / this.fPSCounter);

				Log.d("FPS", prefix + " FPS " + fPS);
			}
			this.fPSCounter = 0;
			this.totalTime = 0;
		}

	}

}
