/*
 * Extracts a destination from an incoming Android intent and holds it in static fields until clear
 * is called. A share with subject and text extras has its subject parsed as an address; otherwise
 * a data URI containing "geo:0,0?q=" has its query read as "lat,lon" or, failing that, as an
 * address. Callers then ask getSource which kind was found and read getGeoPoint or getAddressText.
 * ndbResult is only stored and returned here.
 */
package com.tortafen.utility.geo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tortafen.model.GeoPoint;
import com.tortafen.utility.AddressParser;

import java.net.URLDecoder;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class GeoSchemeDecoder {

    public enum GeoSource {
        GEO_ADDRESS,
        GEO_WGS84,
    }

    ;

    static String addressText;
    static GeoPoint geoPoint;
    static NDB_RESULT ndbResult;

    public static void clear() {
        addressText = null;
        geoPoint = null;
        ndbResult = null;
    }

    public static NDB_RESULT getNdbResult() {
        return ndbResult;
    }

    public static void setNdbResult(NDB_RESULT result) {
        ndbResult = result;
    }

    public static boolean isEmpty() {
        return (addressText == null) && (geoPoint == null);
    }

    public static String getAddressText() {
        return addressText;
    }

    public static void decodeIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        isViewIntent(intent);

        // Share extras take priority over the data URI whenever both the subject and the text are
        // present.
        if (hasSubjectAndText(intent)) {
            readSubjectAddress(context, intent);
        } else {
            String scheme = intent.getDataString();
            if ((scheme != null) && scheme.contains("geo:0,0?q=")) {
                decodeGeoUri(context, scheme);
            }
        }
    }

    public static void decodeGeoUri(Context context, String scheme) {
        if (scheme == null) {
            return;
        }

        try {
            String prefix = "geo:0,0?q=";

            // Every occurrence of the prefix is removed before URL-decoding.
            // "geo:0,0?q=25.03,121.56" yields "25.03,121.56" and a coordinate, while
            // "geo:0,0?q=Main%20St" yields "Main St" and goes to the address parser.
            String contents = URLDecoder.decode(scheme.replace(prefix, ""));
            GeoPoint geoPoint1 = parseLatLon(contents);

            boolean isAddress = (geoPoint1 == null);

            if (isAddress) {
                addressText = resolveAddress(context, contents);
            } else {
                geoPoint = geoPoint1;
            }

        } catch (Exception ex) {
            // Any failure clears both results, so getSource returns null. One example is "25,",
            // which leaves no longitude part, so parseLatLon throws an index error.
            addressText = null;
            geoPoint = null;
            Log.e("GeoSchemeDecoder", "" + ex.toString());
        }

    }

    static void readSubjectAddress(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // bundle is non-null here because decodeIntent only calls this method after
        // hasSubjectAndText has succeeded.
        String address = bundle.getString("android.intent.extra.SUBJECT");
        addressText = AddressParser.parseAddress(context, address, false, true);
    }

    public static GeoPoint parseLatLon(String contents) {
        if ((contents == null) || (contents.length() == 0))
            return null;

        // Only the first two comma-separated parts are read, so "1,2,3" gives (1,2). Non-numeric
        // parts are caught and give null, which decodeGeoUri treats as an address.
        if (contents.contains(",")) {
            String[] parts = contents.split(",");

            try {
                double lat = Double.valueOf(parts[0]);
                double lon = Double.valueOf(parts[1]);
                return new GeoPoint(lat, lon);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String resolveAddress(Context context, String address) {
        if ((address == null) || (address.length() == 0)) {
            return null;
        }

        return AddressParser.parseAddress(context, address, false, true);
    }

    static boolean hasSubjectAndText(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        } else {
            String subject = bundle.getString("android.intent.extra.SUBJECT");
            String text = bundle.getString("android.intent.extra.TEXT");
            return (subject != null) && (text != null);
        }
    }

    static boolean isViewIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        return (action != null) && action.equals("android.intent.action.VIEW");
    }

    public static GeoSource getSource() {
        // A coordinate takes precedence when both fields are set; null means nothing was decoded.
        if (geoPoint != null)
            return GeoSource.GEO_WGS84;

        if (addressText != null)
            return GeoSource.GEO_ADDRESS;

        return null;
    }

    public static GeoPoint getGeoPoint() {
        return geoPoint;
    }

}
