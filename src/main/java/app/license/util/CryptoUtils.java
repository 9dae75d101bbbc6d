package app.license.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import app.license.LicenseConstants;
import app.license.error.BillingRequestException;
import app.license.error.LicenseCheckException;
import app.license.error.LicenseQueryException;

import java.security.PublicKey;
import java.security.Signature;

/**
 * Signature checks, encodings and device and store facts that the licence and store classes use.
 */
public final class CryptoUtils {

    private static final String TAG = "CryptoUtils";

    /** Signature algorithm of the store's DSA-signed licences. */
    private static final String SIGNATURE_ALGORITHM = "SHA1withDSA";

    /** Authority of the store's licence provider. */
    private static final String LICENSE_AUTHORITY = "net.emome.hamiapps.am.provider.license";

    private CryptoUtils() {
    }

    /** Turns a hex string ("0a1f...") into its bytes; null or an odd or non-hex string gives an empty array. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** Decodes a Base64 signature as the store's licence provider stores it; bad input gives an empty array. */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** True only when signature is a valid signature of data under key. */
    public static boolean verify(PublicKey key, byte[] signature, byte[] data) {
        if (key == null || signature == null || data == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            if (LicenseConstants.LOG_ERRORS)
                Logger.error(TAG, e.toString());
            return false;
        }
    }

    public static boolean verifySignature(PublicKey key, byte[] signature, byte[] data) {
        return verify(key, signature, data);
    }

    public static String getApiLevel() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String getModelName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The launch mode the manifest gives this activity (0 = standard). The store answers through
     * startActivityForResult, which needs the standard mode.
     */
    public static int getLaunchMode(Activity activity) throws PackageManager.NameNotFoundException {
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        return info.launchMode;
    }

    /**
     * Checks that the store application is installed in at least minVersion.
     * @throws LicenseQueryException the store application is not installed.
     * @throws BillingRequestException the store application is older than minVersion.
     */
    public static void checkMinVersion(Context context, int minVersion)
            throws LicenseQueryException, BillingRequestException {
        PackageInfo store;
        try {
            store = context.getPackageManager().getPackageInfo(LicenseConstants.AM_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new LicenseQueryException();
        }
        if (store.versionCode < minVersion) {
            throw new BillingRequestException();
        }
    }

    /**
     * Checks what the licence check needs on this device: the store application (minVersion or
     * newer) and its licence provider.
     * @throws LicenseQueryException the store application is not installed.
     * @throws BillingRequestException the store application must be updated.
     * @throws LicenseCheckException the store's licence provider is not there, so the store's own
     *         licence screen has to check.
     */
    public static void checkEnvironment(Activity activity, int minVersion)
            throws LicenseQueryException, LicenseCheckException, BillingRequestException {
        checkMinVersion(activity, minVersion);
        ProviderInfo provider = activity.getPackageManager().resolveContentProvider(LICENSE_AUTHORITY, 0);
        if (provider == null) {
            throw new LicenseCheckException();
        }
    }
}
