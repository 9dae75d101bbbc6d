package com.tortafen.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * View helpers for lists.
 */
public class ViewUtils {

    public static class IconHelper {

        /** The picture of the first image in the shown row at position, or null. */
        public static Bitmap getPoiBitmap(Activity activity, AbsListView listView, int position) {
            View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
            ImageView image = findImage(row);
            if (image == null) {
                return null;
            }
            Drawable drawable = image.getDrawable();
            return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        }

        static ImageView findImage(View view) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    ImageView found = findImage(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
