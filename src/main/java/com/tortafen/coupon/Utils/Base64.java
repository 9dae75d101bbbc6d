package com.tortafen.coupon.Utils;

/**
 * Base64 of the coupon service's data (the coupon icons).
 */
public class Base64 {

	public static byte[] decode(byte[] data) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
