package com.tortafen.n5.exception;

/**
 * No address or road matched the recognised words.
 */
public class AddressNotFoundException extends Exception {
}
