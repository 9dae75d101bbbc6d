package com.tortafen.utility;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text and image measures for custom-drawn views.
 */
public class DrawingUtils {

    public static class TextMeasureUtil {

        /** Height in pixels of the text's bounds when drawn with the paint. */
        public static int getTextHeight(Paint paint, String text) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.height();
        }

        /** Height in pixels of a drawable image resource, read without decoding the pixels. */
        public static int getBitmapHeight(Context context, int resId) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, options);
            return options.outHeight;
        }

        /**
         * The largest text size, at most width, at which the text fits in width pixels; never
         * below minSize.
         */
        public static int fitTextSize(String text, int width, int minSize) {
            Paint paint = new Paint();
            int size = Math.max(width, minSize);
            while (size > minSize) {
                paint.setTextSize(size);
                if (paint.measureText(text) <= width) {
                    break;
                }
                size--;
            }
            return size;
        }
    }
}
