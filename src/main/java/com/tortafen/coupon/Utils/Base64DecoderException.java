package com.tortafen.coupon.Utils;

/**
 * Coupon data (an icon) that is not Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
