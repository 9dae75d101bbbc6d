/*
 * Checked exception that carries only a message string.
 */
package com.tortafen.api.error;

public class ResponseException extends Exception {
    public ResponseException(String msg) {
    	super(msg);
    }
}
