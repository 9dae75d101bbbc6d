package com.tortafen.api.exception;

public class VersionNotSupportException extends Exception {
    public VersionNotSupportException(String message) {
        super(message);
    }
}
