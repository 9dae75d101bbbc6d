package app.license;

import android.content.Context;

import app.license.util.CryptoUtils;
import app.license.util.Logger;

import java.net.URLEncoder;

public class SdkService {

    /** Log tag name for this class. */
    private static final String TAG = "SDKService";

    /**
     * Gets the download URL for the store application.
     * @param context The context.
     * @return The URL for downloading the store application.
     */
    public static String getAmDownloadUrl(final Context context) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(TAG, "getAMDownloadURL()");

        String apiLevel = CryptoUtils.getApiLevel();
        int versionCode = 0;
        String modelName = CryptoUtils.getModelName();
        String resolution = CryptoUtils.getScreenWidth(context)
            + "x" + CryptoUtils.getScreenHeight(context);
        String downloadURL = LicenseConstants.DOWNLOAD_URL_BASE
            + "apiLevel=" + apiLevel
            + "&versionCode=" + versionCode
            + "&resolution=" + resolution
            + "&modelName=" + URLEncoder.encode(modelName);
        return downloadURL;
    }
}
