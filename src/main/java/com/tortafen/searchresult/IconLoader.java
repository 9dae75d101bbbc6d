/*
 * Turns numeric kind codes into Android bitmaps by asking the navigation engine for raw RGBA icon
 * bytes. Decoded bitmaps are cached in a static WeakHashMap keyed by code. getIconWithFallback
 * tries a custom icon code before the kind code. getIconByKindCode checks the cache, then
 * loadIconForKindCode zero-pads the code and getIconByString decodes the engine data.
 */
package com.tortafen.searchresult;

import android.graphics.Bitmap;
import android.util.Log;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugLog;

import java.util.WeakHashMap;

import kr.co.evvovo.engine.struct.ICON_INFO;

@SuppressWarnings("unused")
public class IconLoader {

    /**
     * Created lazily on the first lookup. WeakHashMap may drop an entry once its Integer key is no
     * longer strongly reachable, so an icon can be loaded again later.
     */
    static WeakHashMap<Integer, Bitmap> iconCache;

    public static Bitmap getIconByKindCode(int kindCode) {

        if (DebugLog.isDebugEnabled())
            Log.i(iconLogTag, "getIconByKindCode:" + kindCode);

        Bitmap b = null;
        Integer key = kindCode;

        if (iconCache == null) {
            iconCache = new WeakHashMap<Integer, Bitmap>();
        }

        b = iconCache.get(key);

        // A null load result is stored too, but it reads back as null, so the next call asks the
        // engine again.
        if (b == null) {
            b = loadIconForKindCode(kindCode);
            iconCache.put(key, b);
        }

        return b;
    }

    static Bitmap loadIconForKindCode(int kindCode) {
        String kindCodeStr = String.valueOf(kindCode);
        // Codes with 1, 3 or 5 decimal digits get a leading zero; e.g. 123 becomes "0123", while
        // 45 stays "45".
        boolean isNameLengthIsEven = kindCodeStr.length() == 3 || kindCodeStr.length() == 5 || kindCodeStr.length() == 1;
        if (isNameLengthIsEven)
            kindCodeStr = "0" + kindCodeStr;
        return getIconByString(kindCodeStr);
    }

    public static String iconLogTag = "icon";

    public static Bitmap getIconWithFallback(int kindCode, int custom_icon) {
        Bitmap icon = null;

        if (custom_icon > 0) {
            try {
                icon = getIconByKindCode(custom_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The kind code is tried only when there is no custom icon or it came back null.
        // Exceptions from either lookup are printed and leave null.
        if (icon == null && kindCode != 0) {
            try {
                icon = getIconByKindCode(kindCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    public static Bitmap getIconByString(String icon) {

        DebugLog.logDebug(iconLogTag, "getIconByString:" + icon);
        Bitmap targetBm = null;
        ICON_INFO iconInfo = new ICON_INFO();
        byte[] data = EngineApi.Search.GetIconBits(icon, iconInfo);
        if (data != null) {
            DebugLog.logDebug("amh", "width: " + iconInfo.width + "height: " + iconInfo.height);
            targetBm = Bitmap.createBitmap(iconInfo.width, iconInfo.height,
                    Bitmap.Config.ARGB_4444);
            if (targetBm == null)
                throw new NullPointerException("Icon read fail");
            int[] colors = new int[iconInfo.width * iconInfo.height];
            // Each pixel reads four bytes in R, G, B, A order, masked with 0xFF so bytes above
            // 0x7F do not sign-extend, and packs them into an ARGB int; e.g. 0x10, 0x20, 0x30,
            // 0xFF gives 0xFF102030. ARGB_4444 then keeps four bits per channel.
            for (int i = 0; i < iconInfo.width * iconInfo.height; i++) {
                int r = data[i * 4 + 0] & 0xFF;
                int g = data[i * 4 + 1] & 0xFF;
                int b = data[i * 4 + 2] & 0xFF;
                int a = data[i * 4 + 3] & 0xFF;
                int color = r << 16 | g << 8 | b;
                color |= a << 24;
                colors[i] = color;
            }
            targetBm.setPixels(colors, 0, iconInfo.width, 0, 0, iconInfo.width,
                    iconInfo.height);
        }

        return targetBm;
    }
}
