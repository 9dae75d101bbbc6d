/*
 * Small static helpers for a millisecond timestamp string, string-to-Long parsing, an empty-string
 * fallback and an expiry check, with no shared state.
 */
package com.tortafen.ads;

import com.tortafen.ads.util.DeviceUtils;

public class AdsUtils {
	public static String currentTimeMillisString() {
		return String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * Long.parseLong throws NumberFormatException for null or non-numeric text. The result is
	 * boxed into a Long.
	 */
	public static Long toLong(String str) {
		return Long.parseLong(str);
	}
	
	public static String emptyIfInvalid(String str) {
		if (DeviceUtils.isValidString(str)) {
			return str;
		}
		
		return "";
	}
	
	/**
	 * Returns false for a datetime of zero or below. Otherwise it returns true while datetime plus
	 * expireOfSeconds is at least the current millisecond clock; for example, 1000 + 500 against a
	 * clock of 1400 gives true.
	 */
	public static boolean isNotExpired(long datetime, long expireOfSeconds) {
		return datetime > 0 && datetime + expireOfSeconds >= System.currentTimeMillis();
	}
}
