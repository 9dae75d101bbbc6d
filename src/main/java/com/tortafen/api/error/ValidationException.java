/*
 * Checked exception that carries only a message string.
 */
package com.tortafen.api.error;

public class ValidationException extends Exception {
    public ValidationException(String message) {
    	super(message);
    }
}
