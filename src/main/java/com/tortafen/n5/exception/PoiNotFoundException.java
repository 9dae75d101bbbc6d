package com.tortafen.n5.exception;

/**
 * No place matched the recognised words.
 */
public class PoiNotFoundException extends Exception {
}
