/*
 * Attaches the map version, map path, engine version and user-data path to Crashlytics as custom
 * keys. It then sends a Firebase "debug_info" event carrying most of the same values, plus whether
 * the encoded signing certificate matches AppUtils.isDefaultPasswordHash.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.tortafen.api.device.ApiVersionHelper;
import com.tortafen.navi.jni.EngineApi;

public class DebugInfoReporter {

    public void reportDebugInfo(Context context) {

        Crashlytics.setString("mapVersion", LocationPrefs.readMapVersion(context));
        Crashlytics.setString("mapPath", DataDirectoryHelper.getNaviEnginePath(context));
        Crashlytics.setString("engineVersion", EngineApi.SYS_GetEngineVersion());
        Crashlytics.setString("userDataPath", DataDirectoryHelper.getUserDataFolderPath(context));

        // The Crashlytics keys set above stay set even if this block fails.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is encoded. An empty signatures array or a missing package
            // throws, which the catch below absorbs, so the event is not sent.
            String base64Key = ApiVersionHelper.encodeSignature(info.signatures[0].toCharsString());
            Crashlytics.setString("base64Key", "" + AppUtils.isDefaultPasswordHash(base64Key));
            Bundle params = new Bundle();
            params.putBoolean("base64KeyMatch", AppUtils.isDefaultPasswordHash(base64Key));
            params.putString("engineVersion", EngineApi.SYS_GetEngineVersion());
            params.putString("userDataPath", DataDirectoryHelper.getUserDataFolderPath(context));
            params.putString("mapVersion", LocationPrefs.readMapVersion(context));
            AnalyticsHelper.logFirebaseEvent(context, "debug_info", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
