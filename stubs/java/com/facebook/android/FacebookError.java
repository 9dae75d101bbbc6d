// Stand-in for the old Facebook SDK's FacebookError (3.x only): an error answer from Facebook.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    private int errorCode = 0;
    private String errorType;

    public FacebookError(String message) {
        super(message);
    }

    public FacebookError(String message, String type, int code) {
        super(message);
        errorType = type;
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }
}
