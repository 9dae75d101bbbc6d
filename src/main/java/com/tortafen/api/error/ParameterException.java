/*
 * Checked exception that carries only a message string.
 */
package com.tortafen.api.error;

public class ParameterException extends Exception {
    public ParameterException(String msg) {
    	super(msg);
    }
}
