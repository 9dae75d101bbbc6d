package com.tortafen.api.exception;

public class NotInstalledException extends Exception {
    public NotInstalledException(String message) {
        super(message);
    }
}
