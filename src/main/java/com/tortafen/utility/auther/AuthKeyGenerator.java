/*
 * Derives short six-character license keys from a device identifier, a timestamp and one of three
 * suffix strings, and compares them with keys supplied by a caller. Each generateKey variant joins
 * the device id, the shared prefix, the formatted UTC date and its own suffix, then hands the text
 * to encodeKey. encodeKey hashes it with MD5, Base64-encodes the digest and maps the leading
 * characters onto a 30-symbol alphabet. generateLocalKey picks suffix B or A from the premium
 * check, while isValidLicense uses suffix C. The only shared state is the static suffix strings
 * and the output length.
 */
package com.tortafen.utility.auther;

import android.content.Context;
import android.util.Base64;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.NaviTypeHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthKeyGenerator {

    static String keySuffixB = "<LOCAL_KEY_SUFFIX_B>";
    static String keySuffixA = "<LOCAL_KEY_SUFFIX_A>";
    static String keySuffixC = "<LOCAL_KEY_SUFFIX_C>";
    static String keyPrefix = "<LOCAL_KEY_PREFIX>";
    /**
     * Number of characters encodeKey keeps from the mapped hash; changing it alters every
     * generated key.
     */
    static int encodedLength = 6;
    public static String logTag = LicenseChecker2.logTag;
    public static boolean debugEnabled = DebugLog.flagS;

    /**
     * 以 keySuffixC 產生本機金鑰並與 strKey 比對
     *
     * @param uTime	時間 (以秒為單位)
     * @param strKey 要比對的金鑰
     */
    public static boolean isValidLicense(Context context,long uTime,String strKey){
        if( strKey.equals( generateKeyC(DeviceUtils.getDeviceId3(context),uTime) ) ){
            return true;
        }
        else{
            return false;
        }
    }

    public static String generateLocalKey(Context context,long uTime){

        String keyResult = "";

        // Non-premium devices get suffix B and others suffix A, so the same uTime yields a
        // different key for each tier.
        if( NaviTypeHelper.PremiumCheck.isNotPremium(context) ){
            keyResult = generateKeyB(DeviceUtils.getDeviceId3(context),uTime);
        }
        else{
            keyResult = generateKeyA(DeviceUtils.getDeviceId3(context),uTime);
        }
        return keyResult;
    }

    public static boolean verifyLocalKey(Context context,long uTime,String strKey){

        // Passes only when strKey exactly equals the tier-specific key that generateLocalKey
        // builds for the same uTime.
        if( strKey.equals( generateLocalKey(context,uTime) ) ){
            return true;
        }
        else{
            return false;
        }

    }

    public static String generateKeyA(String strImei,long uTime) {

        String keyString = "";
        String keyResult = "";
        // Only the formatted date enters the key, so two times that format to the same string give
        // the same key.
        String UTC = FormatUtil.formatUtcDate(uTime);

        // The order of the joined parts matters: reordering them changes every key.
        keyString = strImei +keyPrefix+ UTC + keySuffixA;
        keyResult = encodeKey(keyString);

        return keyResult;
    }

    public static String generateKeyB(String strImei,long uTime) {

        String keyString = "";
        String keyResult = "";
        String UTC = FormatUtil.formatUtcDate(uTime);

        keyString = strImei +keyPrefix+ UTC + keySuffixB;
        keyResult = encodeKey(keyString);

        return keyResult;
    }

    public static String generateKeyC(String strImei,long uTime) {

        String keyString = "";
        String keyResult = "";
        String UTC = FormatUtil.formatUtcDate(uTime);

        keyString = strImei +keyPrefix+ UTC + keySuffixC;
        keyResult = encodeKey(keyString);

        return keyResult;
    }

    public static String encodeKey(String keyString){

        String MD5String    = "";
        String BaseEncode = "";
        String encodeResult = "";

        MD5String = md5Base64(keyString);
        // Base64 of a 16-byte MD5 digest is 24 characters, plus a trailing newline under
        // Base64.DEFAULT, so it is longer than 6 and this branch runs; otherwise the result would
        // stay empty.
        if( MD5String.length() > encodedLength ){
            BaseEncode = truncateToCharset(MD5String, encodedLength);

        }

        encodeResult = BaseEncode;

        DebugLog.logDebug(debugEnabled, logTag,
                "getBaseEncode() source length:"+keyString.length());

        DebugLog.logDebug(debugEnabled, logTag,
                "getBaseEncode() encodeResult:"+encodeResult);

        return encodeResult;
    }

    /**
     * 转换MD5
     */
    public static String md5Base64(String s) {

        String result = ""  ;
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The digest covers the first s.length() bytes of s in the default charset, which is the
        // whole string when every character encodes to one byte.
        m.update(s.getBytes(), 0, s.length());
        result = Base64.encodeToString(m.digest(), Base64.DEFAULT);

        truncateToCharset(result,6);

        return result;
    }

    // 將每個位元組對應到字元集中的字元，取前 length 個
    public static final String truncateToCharset(String fbValue, int length)
    {
        // Thirty symbols: digits 1 to 9 and the 21 lower-case consonants, with no 0 and no vowels.
        char[] sCharSet = {'1','2','3','4','5','6','7','8','9',
                'b','c','d','f','g','h','j','k','l','m',
                'n','p','q','r','s','t','v','w','x','y','z'};

        // Fixed 256-slot buffer; slots past the input length stay '\0' and appear only if length
        // exceeds the input length.
        char[] tTransToken = new char[256];
        for (int idxForm = 0; idxForm < fbValue.length(); ++idxForm)
        {
            // Base64 characters are ASCII, so each byte is non-negative and picks index byte % 30;
            // for example 'A' is 65, 65 % 30 = 5, which gives '6'.
            tTransToken[idxForm] = sCharSet[ fbValue.getBytes()[idxForm] % (sCharSet.length) ];
        }

        String transValue = String.valueOf(tTransToken);
        return transValue.substring(0 ,length );
    }

}
