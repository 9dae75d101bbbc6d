package com.tortafen.utility.encrypt;

import com.tortafen.utility.encode.TokenEncode;

/**
 * Account credentials as the member web service takes them: the password as its MD5 digest, an
 * account id in its encoded form.
 */
public class TokenUtil {

    public static String generateToken(String password) {
        return CryptoUtil.md5Hex(password);
    }

    public static String appendToken(String id) {
        return id == null ? null : TokenEncode.getOPID(id);
    }
}
