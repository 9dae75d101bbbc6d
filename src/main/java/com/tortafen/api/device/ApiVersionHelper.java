package com.tortafen.api.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tortafen.api.error.ValidationException;
import com.tortafen.utility.encrypt.CryptoUtil;

/**
 * Version stamps and digests: the stamp stored with settings that hold only for this app version,
 * the digest of the signing certificate, and cache file names for URLs.
 */
public class ApiVersionHelper {

    /** "key:versionName:versionCode" of the running app. */
    public static String getVersion(Context context, String key) throws ValidationException {
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return key + ":" + info.versionName + ":" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new ValidationException("No package info: " + e.getMessage());
        }
    }

    /** MD5 hex digest of the signing certificate's characters. */
    public static String encodeSignature(String signatureChars) {
        return CryptoUtil.md5Hex(signatureChars);
    }

    /** A file name for a cached URL: the MD5 hex digest of the URL. */
    public static String toFileName(String url) {
        return CryptoUtil.md5Hex(url);
    }
}
