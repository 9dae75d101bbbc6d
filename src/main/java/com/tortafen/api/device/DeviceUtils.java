/*
 * Collects device, network and telephony facts for the app's web calls, plus small UI and I/O
 * helpers, all as static methods. The device id comes from getDeviceId3, which falls back from the
 * telephony id to the Wi-Fi MAC through getWifiMacAddress and then to the wlan0 interface through
 * getMacAddressOfInterface. getMobileCountryCode, getMobileNetworkCode and getMsin each split the
 * strings from getNetworkOperator and getSubscriberId. isValidString is the shared test for a
 * usable string, used by getMsin and showToast. isNetworkConnected is what BaseTask checks before
 * it starts work.
 */
package com.tortafen.api.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.Toast;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

public class DeviceUtils {

    /**
     * Accepts a local part of letters, digits, underscore, hyphen or plus, in dot-separated
     * pieces, then "@" and a domain whose last label has at least two letters.
     */
    public static final Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    public static class DrawableResolver {
        public static int getDrawableId(Context context, String resourceName) {
            // Resolves a drawable by name within this app's package; getIdentifier gives 0 when no
            // such drawable exists.
            return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }
    }

    /** The device id the web services identify this device by (getDeviceId3). */
    public static String getDeviceId(Context context) {
        return getDeviceId3(context);
    }

    public static void exitApplication() {
        killCurrentProcess();
    }

    public static void killCurrentProcess() {
        // Ends the app by killing its own process at once, so no activity is finished one by one
        // first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static class ScreenInfo {
        public static String getScreenSize(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics != null) {
                // The shorter side always comes first, whatever the orientation: a 1920-wide,
                // 1080-high display gives "1080x1920".
                int max = Math.max(metrics.widthPixels, metrics.heightPixels);
                int min = Math.min(metrics.widthPixels, metrics.heightPixels);
                return min + "x" + max;
            }
            // An empty string means the metrics could not be read.
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // A mobile link that is connected or still connecting wins over Wi-Fi, so a device
            // with both reports "MOBILE".
            boolean is3g = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting() : false;
            boolean isWifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting() : false;
            if (is3g) {
                return "MOBILE";
            } else if (isWifi) {
                return "WIFI";
            } else {
                // Neither link is up or connecting, so the type is empty, the same as for a null
                // context.
                return "";
            }
        }
        return "";
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Only the active network counts, and a connection still being set up counts as
            // connected.
            return (info != null) && info.isConnectedOrConnecting();
        }
    }

    public static class AppInfo {

        public static String getVersionName(Context context) {
            String versionName;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // An unknown package gives an empty version name rather than null.
                versionName = "";
            }
            return versionName;
        }

        public static String getPackageName(Context context) {
            String packageName = "";
            try {
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                // A null or empty name, and any exception, both end as an empty string.
                if(packageName != null && packageName.length() > 0) {
                    return packageName;
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return packageName;
        }
    }

    public static DisplayMetrics getDisplayMetrics(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills a fresh metrics object from the activity's default display, so the activity must
        // already have a window manager.
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    public static boolean isSimChanged(Context context) {
        HciEngine hci = HciEngine.getInstance(context);
        boolean isSimChange = false;
        try {
            String firstSim = hci.getSimId1();
            String secondSim = hci.getSimId2();
            // The result is true only when both stored SIM ids are present and differ; a missing
            // id or any exception leaves it false.
            if(firstSim != null && secondSim != null) {
                isSimChange = !firstSim.equals(secondSim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSimChange;
    }

    public static String[] getSortedSimIds(Context context) {
        HciEngine hci = HciEngine.getInstance(context);
        String[] sortedIds;
        try {
            // Missing ids become empty strings before comparing.
            String firstSim = hci.getSimId1() ==  null ? "" : hci.getSimId1();
            String secondSim = hci.getSimId2() == null ? "" : hci.getSimId2();
            if(firstSim != null && secondSim != null) {
                int compared = firstSim.compareTo(secondSim);
                // Returns the ids in ascending string order, so "b" and "a" give {"a", "b"}, and
                // an empty id sorts first.
                if(compared < 0) {
                    sortedIds = new String[] { firstSim, secondSim };
                } else {
                    sortedIds = new String[] { secondSim, firstSim };
                }
            } else {
                if(firstSim == null) {
                    sortedIds = new String[] { secondSim, firstSim };
                } else {
                    sortedIds = new String[] { firstSim, secondSim };
                }
            }
        } catch (Exception e) {
            // On any failure the caller still gets a two-element array.
            sortedIds = new String[] { "", "" };
            e.printStackTrace();
        }
        return sortedIds;
    }

    public static String getDeviceId3(Context context) {
        // Without READ_PHONE_STATE the id is an empty string and no telephony call is made.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        String phoneId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneId = tm.getDeviceId();
            // A missing id, or one shorter than 12 characters, is replaced by the Wi-Fi MAC padded
            // to 14 characters.
            if (phoneId == null || phoneId.length() < 12) {
                phoneId = DeviceUtils.getWifiMacAddress(context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // This 14-character value is what getMacAddressOfInterface also returns on failure, so
        // matching it sends the lookup on to the wlan0 interface.
        if (phoneId.equals("02000000000000")) {
            final String IF_WIFI = "wlan0";
            phoneId = getMacAddressOfInterface(IF_WIFI);
        }
        return phoneId;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // The Wi-Fi manager and its connection info must be present, since neither is checked for
        // null.
        String address = info.getMacAddress();
        if (address == null) {
            return "";
        }
        // Colons are stripped and zeros are appended up to 14 characters, so "aa:bb:cc:dd:ee:ff"
        // becomes "aabbccddeeff00".
        address = address.replaceAll(":", "");

        while (address.length() < 14) {
            address += "0";
        }
        return address;
    }

    public static String getMacAddressOfInterface(String interfaceName) {
        // Starts at the same fallback that getDeviceId3 checks for.
        String mac = "02000000000000";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : all) {
                // A null name lets every interface through, and then the last interface read sets
                // the result.
                if ( ( interfaceName != null ) && ( !networkInterface.getName().equalsIgnoreCase(interfaceName) )) {
                    continue;
                }

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    // If the matching interface has no hardware address, the loop stops at once
                    // with the fallback.
                    return mac;
                }

                StringBuilder hexMac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two lowercase hex digits, so six bytes give 12 digits, and
                    // two zeros are then appended to reach 14.
                    hexMac.append(String.format("%02x:", b));
                }

                if (hexMac.length() > 0) {
                    hexMac.deleteCharAt(hexMac.length() - 1);
                }
                mac = hexMac.toString().replaceAll(":", "");
                while (mac.length() < 14) {
                    mac += "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mac = "02000000000000";
        }
        return mac;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface
                        .getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();
                    String adr = inetAddress.getHostAddress();

                    // The first non-loopback address that passes is returned: IPv6 only when not
                    // link-local, and IPv4 only outside the two skipped prefixes.
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet6Address) {
                            if (!inetAddress.isLinkLocalAddress()) {
                                return adr;
                            }
                        } else if (inetAddress instanceof Inet4Address) {
                            // local network addresses are skipped
                            if (adr.startsWith("192.168.")) {
                            } else if (adr.startsWith("10.0.")) {
                            } else {
                                return adr;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // no address available, fall through to the empty result
        }
        // An empty string means every interface was checked and none qualified.
        return "";
    }

    public static int getMobileCountryCode(Context context) {
        int code = 0;
        try {
            String op = getNetworkOperator(context);
            boolean exist = op != null && op.length() > 0;
            if (exist) {
                // The first three characters of the operator string are read as the country code,
                // so "123456" gives 123.
                code = Integer.parseInt(op.substring(0, 3));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // No operator, or text that does not parse, gives 0.
        return code;
    }

    public static int getMobileNetworkCode(Context context) {
        int code = 0;
        try {
            String op = getNetworkOperator(context);
            boolean exist = op != null && op.length() > 0;
            if (exist) {
                // Everything after the first three characters is the network code, so "123456"
                // gives 456.
                code = Integer.parseInt(op.substring(3));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getMsin(Context context) {
        String msin = "";
        try {
            String subscriberId = getSubscriberId(context);
            String operator = getNetworkOperator(context);
            boolean subExists = isValidString(subscriberId);
            boolean opExists = isValidString(operator);

            // The subscriber id must begin with the operator string, and the rest is returned, so
            // "12345678" with "12345" gives "678"; otherwise the result is empty.
            if ((subExists && opExists) && subscriberId.indexOf(operator) == 0) {
                msin = subscriberId.replaceFirst(operator, "");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return msin;
    }

    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only the subscriber id needs READ_PHONE_STATE here, and an empty string is returned
        // without it.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            return tm.getSubscriberId();
        }
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // No permission check is made, unlike getSubscriberId.
        return tm.getNetworkOperator();
    }
    public static LayoutInflater getLayoutInflater(Activity context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static void showToast(Context context, String content) {
        // Null, empty and literal "null" text are not shown.
        if ( isValidString(content) ) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastRes(Context context, int msgId) {
        // Resource text passes the same test, so a resource whose text is "null" shows nothing.
        String message = context.getString(msgId);
        showToast(context, message);
    }

    public static boolean isValidString(final String data) {
        // Also rejects the four-character text "null", which can arrive where a missing value was
        // turned into text.
        return data != null && data.length() > 0 && !data.equals("null");
    }

    public static String getValidString(final String data) {
        return isValidString(data) ? data : "";
    }

    /**
     * A null stream is ignored, and a close failure is printed rather than thrown; the same holds
     * for the two overloads below.
     */
    public static void closeQuietly(InputStream is) {
        if ( is == null ) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(OutputStream os) {
        if ( os == null ) {
            return;
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(Writer output) {
        if ( output == null ) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
