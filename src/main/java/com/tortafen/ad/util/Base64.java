package com.tortafen.ad.util;

/**
 * Base64 of the ad request data, on one line.
 */
public class Base64 {

	public static byte[] decode(String text) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
