package com.tortafen.utility.encode;

import com.tortafen.utility.encrypt.CryptoUtil;

/**
 * The account id as the member web service takes it (the "OPID").
 */
public class TokenEncode {

    public static String getOPID(String id) {
        return CryptoUtil.base64Encode(id);
    }
}
