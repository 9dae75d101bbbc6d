/*
 * Checked exception carrying only a message; NavPoint and NavikingCaller throw it on invalid
 * input.
 */
package com.tortafen.api.error;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
