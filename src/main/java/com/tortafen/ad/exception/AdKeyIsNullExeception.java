package com.tortafen.ad.exception;

/**
 * Thrown where an ad request cannot be built because its key is missing.
 */
public class AdKeyIsNullExeception extends RuntimeException {
}
