// Stand-in for the in-app billing helper's Base64 error (not served).
package com.android.billing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
