package com.tortafen.model;

import android.text.format.Time;

/**
 * A Windows FILETIME split in two 32-bit halves: 100-ns ticks since 1601-01-01 UTC.
 */
public class FileTime {

	/** Ticks between 1601-01-01 and 1970-01-01. */
	private static final long EPOCH_DIFF_TICKS = 116444736000000000L;

	private long mLow;
	private long mHigh;

	public void setLow(long low) { mLow = low; }
	public void setHigh(long high) { mHigh = high; }

	public static Time fileTime2Time(FileTime fileTime) {
		long ticks = (fileTime.mHigh << 32) | fileTime.mLow;
		Time time = new Time();
		time.set((ticks - EPOCH_DIFF_TICKS) / 10000L);
		return time;
	}
}
