package com.tortafen.api.exception;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
