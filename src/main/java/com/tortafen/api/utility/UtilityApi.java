package com.tortafen.api.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;

public class UtilityApi {

    public static boolean checkStringNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static class Screen {
        /** Width and height of the activity's display in pixels. */
        public static Point getScreenSize(Activity activity) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            return size;
        }
    }
}
