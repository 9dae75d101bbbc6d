package com.tortafen.ad.util;

/**
 * The text given to Base64.decode is not Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
