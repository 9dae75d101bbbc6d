/*
 * Checks a license reply from the store: the hex-decoded signature over the data string's
 * default-charset bytes must verify with LicenseConstants.DSA_PUBLIC_KEY before the data is parsed
 * and matched against this package and the reply's IMEI.
 */
package app.license;

import android.content.Context;
import android.os.Bundle;

import app.license.core.LicenseInfo;
import app.license.util.CryptoUtils;
import app.license.util.Logger;

public class LicenseService {

    /** Log tag name for this class. */
    private static final String TAG = "LicenseService";

    private static final int REQUEST_TIMEOUT_MS = 10 * 1000;

    private static final int MAX_RETRIES = 10;
    
    public static boolean hasValidLicense(final Context context, final Bundle bundle) {
    	if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(TAG, "hasValidLicense()");
        
        if (bundle != null && context != null) {
            String data = bundle.getString(LicenseConstants.EXTRA_LICENSE_DATA);
            String signature = bundle.getString(LicenseConstants.EXTRA_LICENSE_SIGNATURE);
            String imei = bundle.getString(LicenseConstants.EXTRA_IMEI);
            // A missing data or signature string returns false, as does a null bundle or context.
            // The IMEI may be null and is passed to isValid as is.
            if (data != null && signature != null) {
                if (!CryptoUtils.verifySignature(LicenseConstants.DSA_PUBLIC_KEY,
                        CryptoUtils.hexToBytes(signature), data.getBytes())) {
                    return false;
                }
                
                LicenseInfo info = new LicenseInfo();
                info.parse(data);
                return info.isValid(context.getPackageName(), imei, 0);
            }
        }
        return false;
    }
}
