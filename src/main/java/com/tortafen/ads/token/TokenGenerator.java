/*
 * Derives short signatures that depend on the day. signWithKey joins the ID, today's date as
 * yyyyMMdd and a salt, takes the MD5 of that as hex, and turns the hex back into 16 bytes. It then
 * Base64-encodes those bytes and keeps the first 10 characters. sign and signWithSuffix differ
 * only in their salt and in whether the ID is put in front of an 8-character cut. The date comes
 * from the device clock in its local time zone, so each signature changes at local midnight.
 */
package com.tortafen.ads.token;

import android.text.format.Time;
import android.util.Base64;


import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TokenGenerator {

    public static String sign(String userId) {
        String salt = "SIGN_SALT_PLACEHOLDER";

        return signWithKey(userId, salt);
    }

    public static String signWithSuffix(String userId) {
        String salt = "SUFFIX_SALT_PLACEHOLDER";

        String hashedKeySuffix = signWithKey(userId, salt);

        // For an ID "42", the result is "42" followed by 8 signature characters, 10 characters in
        // all.
        return userId + hashedKeySuffix.substring(0, 8);
    }


    // MD5 of id, today's date and key, Base64-encoded and cut to 10 characters
    public static String signWithKey(String userId, String theKey) {
        String result = "";
        Time time = TokenGenerator.currentTime();

        // Time.month counts from zero, hence the +1. buildDateKey pads month and day to two
        // digits, so month index 2 and day 5 become "03" and "05", placed between the year and the
        // salt.
        String key = TokenGenerator.buildDateKey(userId, time.year, time.month + 1, time.monthDay, theKey);

        byte[] result_bytes = Base64.encode(TokenGenerator.hexToBytes(TokenGenerator.md5Hex(key)), Base64.DEFAULT);
        try {
            result = new String(result_bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // MD5 gives 16 bytes, which Base64 with DEFAULT flags encodes as 24 characters plus a
        // newline, so the first 10 characters always exist.
        result = result.substring(0, 10);

        return result;
    }

    public static final String md5Hex(String text) {
        String hexDigest = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            digest.update(text.getBytes());
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            int i = 0;

            for (int length = hash.length; i < length; ++i) {
                String hex;
                // The empty loop left-pads single hex digits, so byte 0x0a becomes "0a" and the
                // digest is always 32 characters.
                for (hex = Integer.toHexString(hash[i] & 255); hex.length() < 2; hex = "0" + hex) {
                }

                builder.append(hex);
            }

            hexDigest = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hexDigest;
    }

    public static Time currentTime() {
        Time now = new Time();
        now.setToNow();

        return now;
    }

    public static String buildDateKey(String userId, int year, int month, int day, String key) {
        NumberFormat f = new DecimalFormat("00");

        String monthFormatted = f.format(month);
        String dayFormatted = f.format(day);

        return String.format("%s%d%s%s%s", userId, year, monthFormatted, dayFormatted, key);
    }

    /**
     * Input is upper-cased so hexValue can look up each character. Each two characters make one
     * byte, so "3F" gives 3*16+15 = 63. Null or empty input returns null, and an odd last
     * character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex != null && !hex.equals("")) {
            hex = hex.toUpperCase();
            int len = hex.length() / 2;
            char[] hexChars = hex.toCharArray();
            byte[] result = new byte[len];

            for (int i = 0; i < len; ++i) {
                result[i] = (byte) (hexValue(hexChars[i * 2]) << 4 | hexValue(hexChars[i * 2 + 1]));
            }

            return result;
        } else {
            return null;
        }
    }

    private static byte hexValue(char c) {
        String digits = "0123456789ABCDEF";
        return (byte) digits.indexOf(c);
    }
}
