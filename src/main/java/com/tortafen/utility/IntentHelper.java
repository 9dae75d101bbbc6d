/*
 * Stores a bitmap in an intent under the extra key "Icon".
 */
package com.tortafen.utility;

import android.content.Intent;
import android.graphics.Bitmap;

public class IntentHelper {
    public static void putIconExtra(Intent intent, Bitmap icon) {
        intent.putExtra("Icon", icon);
    }
}
