package com.tortafen.sdk.networkInfoCollection.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tortafen.sdk.networkInfoCollection.CollectionManager;
import com.tortafen.sdk.networkInfoCollection.a.AesEncryptor;
import com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo;
import com.tortafen.sdk.networkInfoCollection.model.SignalInfo;

import java.util.List;

/**
 * The annotation silences lint's permission check for the whole class. getLteSignalStrength,
 * getCellId and getLac check permissions at runtime through PermissionChecker before using the
 * telephony API.
 */
@SuppressLint("MissingPermission")
public class NetworkUtils
{
    public static String TYPE_4G = "4G";
    public static String TYPE_3G = "3G";
    public static String TYPE_2G = "2G";


    /**
     * Returns "" instead of null when the telephony manager reports no operator, so callers never
     * receive null from here.
     */
    public static String getNetworkOperator(Context context) {

        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager.getNetworkOperator() == null) {
            return "";
        }

        return telManager.getNetworkOperator();
    }

    public static String getNetworkOperatorName(Context context) {

        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return telManager.getNetworkOperatorName();
    }

    /**
     * Uses only the first CellInfoLte in the list. Falls back to the parser's empty value when
     * permissions are missing, the list is null or empty, no LTE cell is present, or parsing
     * yields null.
     */
    public static SignalInfo getLteSignalStrength(Context context) {

        String signalString = null;
        SignalInfo signalInfo = null;

        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (!PermissionChecker.hasPhoneAndLocation(context)) {
            return SignalInfo.Parser.instance.empty();
        }

        List<CellInfo> cellInfoList = telManager.getAllCellInfo();

        if (cellInfoList != null && cellInfoList.size() != 0) {
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoLte) {
                    // Gets LTE fields
                    signalString = ((CellInfoLte) cellInfo).getCellSignalStrength().toString();
                    // The result is parsed from the signal strength's toString text, so it depends
                    // on that text's format.
                    signalInfo = SignalInfo.Parser.instance.parse(signalString);
                    break;
                }
            }

            if (null != signalInfo) {
                return signalInfo;
            }
        }

        return SignalInfo.Parser.instance.empty();
    }



    /**
     * May return null, either when the connectivity service is unavailable or when there is no
     * active network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }


    /**
     * Returns a ConnectivityManager TYPE_* constant, or -1 when there is no connected active
     * network.
     */
    public static int getConnectedNetworkType(Context context) {

        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType();
        }

        return -1;
    }

    /**
     * True only for a connected active network of TYPE_MOBILE; Wi-Fi or no network gives false.
     */
    public static boolean isMobileConnected(Context context) {

        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {

            return (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        }

        return false;
    }



    public static int getNetworkType(Context context) {

        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return telManager.getNetworkType();
    }

    /**
     * "-1" is the string sentinel for missing location permission or a non-GSM cell location. A
     * real cid of 12345 comes back as "12345".
     */
    public static String getCellId(Context context) {

        if (!PermissionChecker.hasLocationPermission(context)) {
            return "-1";
        }

        TelephonyManager telManager=
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        CellLocation cellLocation = telManager.getCellLocation();
        if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
            return (((GsmCellLocation) cellLocation).getCid()) + "";
        }

        return "-1";
    }

    /**
     * Follows the same sentinel rules as getCellId, but reads the location area code.
     */
    public static String getLac(Context context) {
        if (!PermissionChecker.hasLocationPermission(context)) {
            return "-1";
        }

        TelephonyManager telManager=
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        CellLocation cellLocation = telManager.getCellLocation();
        if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
            return (((GsmCellLocation) cellLocation).getLac()) + "";
        }

        return "-1";
    }


    /**
     * Returns "" when no identifier is available; otherwise the value is passed through
     * AesEncryptor.encrypt. getImei is used on API 26 (O) and later, and getDeviceId on earlier
     * versions.
     */
    public static String getImei(Context context) {
        TelephonyManager telManager=
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telManager.getImei();
            } else {
                imei = telManager.getDeviceId();
            }
        } catch (SecurityException e) {
            return "";
        }

        if (null == imei) {
            return "";
        }

        return AesEncryptor.encrypt(imei);
    }


    /**
     * Any exception from the lookups goes to the CollectionManager error callback when an instance
     * exists, and null is returned. Callers must handle null.
     */
    public static CollectionNetworkInfo collectNetworkInfo(Context context)  {

        try {

            String mmc = getNetworkOperator(context);
            String operatorName = getNetworkOperatorName(context);
            int networkType = getNetworkType(context);
            String connectedCellId = getCellId(context);
            String connectedLac = getLac(context);
            int connectedType = getConnectedNetworkType(context);
            SignalInfo hideCellLteSignalStrength = getLteSignalStrength(context);
            String deviceId = getImei(context);


            return new CollectionNetworkInfo(
                    mmc,
                    operatorName,
                    networkType,
                    connectedCellId,
                    connectedLac,
                    connectedType,
                    hideCellLteSignalStrength,
                    deviceId
            );

        } catch (Exception e) {
            if (CollectionManager.getInstance() != null ) {
                CollectionManager.getInstance().getErrorCallback().onError(e);
            }
        }
        return null;
    }
}
