package com.tortafen.utility.encrypt;

import com.tortafen.utility.encode.TokenEncode;

/**
 * Account credentials as the member web service takes them: the password Base64-encoded, as
 * registration and password reset send it, an account id in its encoded form.
 */
public class TokenUtil {

    public static String generateToken(String password) {
        return android.util.Base64.encodeToString(password.getBytes(), android.util.Base64.DEFAULT);
    }

    public static String appendToken(String id) {
        return id == null ? null : TokenEncode.getOPID(id);
    }
}
