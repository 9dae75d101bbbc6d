/*
 * Builds the catalog of purchasable items and picks each item's product key for the running
 * version. It decides whether an item is purchased by comparing a stored registration value with
 * an MD5 of that key plus the device id.
 */
package com.tortafen.n5.vr;

import android.content.Context;
import android.util.Log;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class PurchaseUtils {

    public static String vrPackageName = "com.tortafen.vr";
    public static String vrPackageNameAlt = "com.tortafen.vr";

    public static boolean debugEnabled = false;

    private static HashMap<Integer, PurchaseItem> itemCache;

    public static HashMap<Integer, PurchaseItem> getPurchaseItems(Context context) {
        // The catalog is built once, on the first call, and reused after that. Later contexts are
        // not consulted, so the string resources come from the first call's context.
        if (itemCache == null) {
            itemCache = new HashMap<Integer, PurchaseItem>();
            HashMap<Integer, String> productKeys = new HashMap<Integer, String>();
            // Only version code 1003 has a key, so other versions get null from
            // getItemKeyForVersion.
            productKeys.put(1003, vrPackageName);

            PurchaseItem item = new PurchaseItem(0, 0,
                    context.getString(R.string.purchase_my_item_vr_name),
                    context.getString(R.string.purchase_my_item_vr_subname),
                    context.getString(R.string.purchase_my_item_vr_desc),
                    productKeys, R.drawable.icon_smart_talk);
            // The single item is stored under product id 0, which VoiceRestoreHelper.getVoiceItem
            // reads.
            itemCache.put(item.getProductId(), item);
        }
        return itemCache;

    }

    public static int getVersionCode(Context context) {
        return NaviTypeHelper.getNaviType(context);
    }

    public static String getPurchaseHash(Context context, PurchaseItem purchaseItem) {
        return NaviSettings.RegistrationInfo.getRegistrationValue(context,
                PurchaseUtils.getItemKeyForVersion(context, purchaseItem));
    }

    /**
     * Returns null when the version code has no key, and "" when the item or its key map is null.
     */
    public static String getItemKeyForVersion(Context context, PurchaseItem item) {
        String result = "";
        try {
            result = item.productKeys.get(getVersionCode(context));
        } catch (NullPointerException e) {
        }
        return result;
    }

    public static boolean isPurchased(Context context, PurchaseItem purchaseItem) {
        try {
            String myString = getPurchaseHash(context, purchaseItem);
            String md5Hash = md5Hash(context, getItemKeyForVersion(context, purchaseItem));
            // Counts as purchased only when the stored value exists and equals the hash. A null
            // key is concatenated as the text "null" before the device id.
            if (myString != null && myString.equals(md5Hash)) {
                return true;
            }
        } catch (NullPointerException e) {
            Log.v("Purchase", "checkpurchase fail!");
        }
        return false;
    }

    public static String md5Hash(Context context, String productId) {

        String device_id = DeviceUtils.getDeviceId3(context);
        try {
            String preHash = productId + device_id;
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(preHash.getBytes());
            byte[] result = md.digest();
            // Each byte is appended with Integer.toHexString and no zero padding, so byte 0x0A
            // becomes "a" and the result can be shorter than 32 characters. A stored value must be
            // built the same way to match.
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                hexString.append(Integer.toHexString(0xFF & result[i]));
            }
            // This log line contains the device id, and it is written only when both debug
            // switches are on.
            if (isDebugLogging()) {
                Log.v("PurchaseData", "ProductID: " + productId + ",DeviceID:" + device_id + ",MD5:" + hexString.toString());
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean isDebugLogging() {
        return debugEnabled && DebugLog.isDebugEnabled();
    }
}
