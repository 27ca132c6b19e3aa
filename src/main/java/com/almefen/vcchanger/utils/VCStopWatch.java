/*
 * Measures elapsed time in nanoseconds with System.nanoTime and formats it as mm:ss. Pausing
 * records pausedStart, and resuming moves start forward by the length of the pause, so later
 * readings leave out the paused time. stop and pause return -1 when the watch is not running.
 */
package com.almefen.vcchanger.utils;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class VCStopWatch {
	private long start;
	private long end;
	private boolean running;
	private long pausedStart;
	private boolean paused;
	/**
	 * Holds the last successfully formatted text, which toString returns if formatting fails; it
	 * is null until the first success.
	 */
	private String lastText;

	public boolean isRunning() {
		return running;
	}

	public boolean isPaused() {
		return paused;
	}

	public VCStopWatch() {
		this.pausedStart = 0;
		this.start = 0;
		this.end = 0;
	}

	public void start() {
		this.start = System.nanoTime();
		this.running = true;
		this.paused = false;
		// -1 marks that no pause is in progress.
		this.pausedStart = -1;
	}

	public long stop() {
		if (this.isRunning()) {
			if (this.isPaused()) {
				// Stopping while paused ends the timing at the moment of the pause, so the paused
				// gap is not counted.
				this.end = this.pausedStart;
				this.running = false;
				this.paused = false;
				return this.end - this.start;
			}
			this.end = System.nanoTime();
			this.running = false;
			return this.end - this.start;
		}
		return -1;
	}

	public long pause() {
		if (this.isRunning()) {
			if (this.isPaused()) {
				return this.pausedStart - this.start;
			}
			this.pausedStart = System.nanoTime();
			this.paused = true;
			return this.pausedStart - this.start;
		}
		return -1;
	}

	public void resume() {
		if (this.isPaused()) {
			// Resuming a stopped watch changes nothing.
			if (!this.isRunning()) {
				return;
			}
			// Example: start at 100 and pause at 300 (200 elapsed); resuming at 1000 sets start to
			// 800, so elapsed still reads 200 at 1000.
			this.start = System.nanoTime() - (this.pausedStart - this.start);
			this.paused = false;
		}
	}

	public long elapsed() {
		if (this.isRunning()) {
			if (this.isPaused()) {
				return this.pausedStart - this.start;
			}
			return System.nanoTime() - this.start;
		}
		// After a stop this is the frozen total; before any start both values are 0, so it gives
		// 0.
		return this.end - this.start;
	}

	@Override
	public String toString() {
		long timeInMilli;

		try {
			double d = this.elapsed();
			d /= 1000000000.0D;
			// whole seconds, taken from the text before the decimal point
			String[] pieces = BigDecimal.valueOf(d).toPlainString().split("\\.");
			String first = pieces[0];
			long firstLong = Long.valueOf(first);
			timeInMilli = firstLong * 1000L;
		} catch (Exception e) {
			return lastText;
		}

		// Minutes wrap at 60, so 125 s gives "02:05" and 3725 s also gives "02:05".
		return lastText = String.format("%02d:%02d",

				TimeUnit.MILLISECONDS.toMinutes(timeInMilli) % TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(timeInMilli) % TimeUnit.MINUTES.toSeconds(1)
		);
	}
}
