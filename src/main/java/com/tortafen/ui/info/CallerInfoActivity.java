/*
 * Receives a destination handed in by another app or a geo link, and starts navigation to it when
 * the screen resumes. readCallerIntent parses the incoming intent: geo data goes into
 * GeoSchemeDecoder's shared state, and a STR_Point extra becomes the static caller point. onResume
 * handles the caller first through runCallerApi, then the decoder through runCallerAddress, which
 * does nothing while a caller is still pending. Both paths clear the main and temporary routes and
 * then call onGotoClicked. toMapTarget and buildPickedTarget turn the pending point into a
 * TargetPoint and consume it.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;

import com.tortafen.api.data.NavPoint;
import com.tortafen.api.error.ApiException;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.geo.GeoSchemeDecoder;
import com.tortafen.utility.geo.GeoSchemeDecoder.GeoSource;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public abstract class CallerInfoActivity extends BasePoiInfoActivity {
    private static final String TAG = "CallerInfoActivity";

    /**
     * Pending point from an outside app; null means none is pending. Because the field is static,
     * every instance of every subclass shares it, and it outlives a single activity.
     */
    protected static NavPoint caller;

    // Not getCaller(): Activity has an instance method of that name.
    public static NavPoint getCallerPoint() {
        return caller;
    }

    public static void setCaller(NavPoint caller) {
        CallerInfoActivity.caller = caller;
    }

    public static void clearCaller() {
        caller = null;
    }

    public static boolean hasNoCaller() {
        return caller == null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readCallerIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readCallerIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters here. runCallerAddress skips while caller is non-null, so a caller point
        // that runCallerApi did not consume blocks the geo address path on this resume.
        runCallerApi();
        runCallerAddress();
    }

    /**
     * A geo: link or a shared address goes to GeoSchemeDecoder; an outside app's point (the
     * NavikingCaller extras: STR_Point is "lat,lon,name") becomes the pending caller.
     */
    void readCallerIntent(Intent intent) {
        GeoSchemeDecoder.decodeIntent(this, intent);
        String point = intent == null ? null : intent.getStringExtra("STR_Point");
        if (point == null) {
            return;
        }
        // The limit of 3 keeps commas inside the name. "25.0,121.5,Shop, 2F" gives latitude 25.0,
        // longitude 121.5 and name "Shop, 2F"; "25.0,121.5" gets the name " ".
        String[] parts = point.split(",", 3);
        try {
            setCaller(new NavPoint(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), -1,
                    parts.length > 2 ? parts[2] : " "));
        } catch (ApiException | RuntimeException e) {
            Log.w(TAG, "bad caller point: " + point);
        }
    }

    public void runCallerApi() {
        Log.d(TAG, "runCallerApiIfExist()");
        if (isValid(caller)) {
            // Resolving may replace the coordinates with those of a POI found by the address text.
            caller = resolveCoordinates(caller);
            NaviEngine.getMainRoute().clear();
            NaviEngine.getTempRoute().clear();
            // caller is cleared only after onGotoClicked, so it is still set while that call runs.
            onGotoClicked();
            clearCaller();
        }
    }

    /**
     * Changes and returns the same NavPoint. When the address is non-empty and a first name match
     * exists, that match's map x/y is converted to WGS84 and written over latitude and longitude.
     * The address is then cleared so it is not searched again. Otherwise the point comes back
     * unchanged.
     */
    public NavPoint resolveCoordinates(NavPoint n) {
        String address = n.getAddress();

        if (address != null && address.length() > 0) {
            NDB_RESULT result = PoiSearch.firstByName(address);
            if (result != null) {
                GeoPoint wgs84 = EvvovoApi.PROJ_MaptoWGS84(result.x, result.y);
                n.setLatitude(wgs84.getLatitude());
                n.setLongitude(wgs84.getLongitude());
                n.clearAddress();
            }
        }

        return n;
    }

    public void runCallerAddress() {
        Log.i(TAG, "runCallerAddressIfExist()");
        if (GeoSchemeDecoder.isEmpty() || caller != null)
            return;

        resolveAddress();
    }

    void resolveAddress() {
        // The search runs only for an address source, a ready engine and non-null address text. In
        // every other case navigation still starts below with whatever the decoder holds.
        boolean needToCheckAddress = GeoSchemeDecoder.getSource() == GeoSource.GEO_ADDRESS;
        boolean isEngineReady = NaviEngine.isEngineReady();
        boolean hasNavigtaionAddress = null != GeoSchemeDecoder.getAddressText();

        DebugLog.logDebug(TAG, "isEngineReady:" + isEngineReady + "\nneedToCheckAddress:" + needToCheckAddress + "\nhasNavigtaionAddress:" + hasNavigtaionAddress + "\n");

        if (needToCheckAddress && isEngineReady && hasNavigtaionAddress) {
            NDB_RESULT result = PoiSearch.firstByName(GeoSchemeDecoder.getAddressText());

            // No match: the decoder is emptied and the method returns before the routes are
            // cleared, so no navigation starts.
            if (result == null) {
                DialogUtils.createRoutePlanFailDialog(this).show();
                GeoSchemeDecoder.clear();
                return;
            }

            // Stored for buildPickedTarget, which builds the GEO_ADDRESS target from this result.
            GeoSchemeDecoder.setNdbResult(result);
        }

        NaviEngine.getMainRoute().clear();
        NaviEngine.getTempRoute().clear();
        onGotoClicked();
    }

    /**
     * Converts the pending caller position to map coordinates and consumes it.
     */
    protected TargetPoint toMapTarget(NavPoint n) {
        // Longitude is passed first, then latitude; the result is an integer map x/y.
        Point p = EvvovoApi.convertWgs84LonLatToMap(CallerInfoActivity.caller.getLongitude(), CallerInfoActivity.caller.getLatitude());
        int x = p.x;
        int y = p.y;
        CallerInfoActivity.caller = null;
        return new TargetPoint(x, y, -1, "");
    }

    /**
     * Reads the decoder's data before clearing it, so each geo pick is used once. GEO_ADDRESS uses
     * the stored NDB result, and GEO_WGS84 uses the point with its display string as the name. Any
     * other source returns null.
     */
    protected TargetPoint buildPickedTarget() {
        TargetPoint target = null;
        GeoSource s = GeoSchemeDecoder.getSource();
        if (s == GeoSource.GEO_ADDRESS) {
            NDB_RESULT ndb = GeoSchemeDecoder.getNdbResult();
            GeoSchemeDecoder.clear();
            target = new TargetPoint(ndb);
        } else if (s == GeoSource.GEO_WGS84) {
            GeoPoint p = GeoSchemeDecoder.getGeoPoint();
            GeoSchemeDecoder.clear();
            target = new TargetPoint(p, p.toDisplayString());
        }
        return target;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
