package com.tortafen.utility;

/**
 * The crack-check and registration settings of NaviSettings, and CryptoUtil, under the names the
 * start-up check and the login reply use.
 */
public class SecurityUtils extends NaviSettings {

    public static class CryptoUtil extends com.tortafen.utility.encrypt.CryptoUtil {
    }
}
