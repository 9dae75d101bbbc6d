/*
 * Builds image-topped buttons and the bitmap icons they show. IconLoader supplies icons either by
 * kind code (createDrawable) or by an "N"-prefixed number string (createNumberDrawable).
 * getDrawable picks the accommodation icon instead for promo titles. buildButton sizes the icon
 * from a dimension resource and places it above the text, with a width fixed at five ems. Both
 * icon loaders return null when bitmap creation runs out of memory.
 */
package com.tortafen.utility.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.IconLoader;
import com.tortafen.utility.AccommodationHelper;

public class ButtonFactory {

    /**
     * Promo titles get the accommodation icon; any other title gets the numbered icon for
     * kindCode2.
     */
    public static BitmapDrawable getDrawable(Context context, String title, int kindCode2) {
        BitmapDrawable d = null;

        if (AccommodationHelper.isAccommodationPromo(title)) {
            d = AccommodationHelper.getAccommodationIcon(context);
        } else {
            d = createNumberDrawable(context, kindCode2);
        }
        return d;
    }

    /**
     * The label is the button_all string and zoomCode is used as the kind code for the icon.
     */
    public static Button createButton(Activity activity, int zoomCode, int maxLines, View.OnClickListener onClickListener) {
        final String btnString;
        btnString = activity.getString(R.string.button_all);
        final int[] val = {0,};

        return buildButton(activity, btnString, 0, val, maxLines, onClickListener,
                createDrawable(activity, zoomCode));
    }


    public static BitmapDrawable createNumberDrawable(Context context, int mKindCode) {
        String kind = "";
        try {
            kind = String.valueOf(mKindCode);

            boolean needPadZero = false;
            int len = kind.length();

            // Odd-length codes up to nine characters get a leading zero: 5 becomes "05" and 123
            // becomes "0123", while 42 stays "42". A negative code such as -5 has length 2 and is
            // not padded.
            if (len > 0) {
                switch (len) {
                    case 1:
                        needPadZero = true;
                        break;
                    case 3:
                        needPadZero = true;
                        break;
                    case 5:
                        needPadZero = true;
                        break;
                    case 7:
                        needPadZero = true;
                        break;
                    case 9:
                        needPadZero = true;
                        break;
                    default:
                        break;
                }
            }
            if (needPadZero) kind = "0" + kind;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        BitmapDrawable d = null;

        try {
            // The icon name is "N" plus the padded code, e.g. "N05" for kind 5.
            Bitmap bmpItem = IconLoader.getIconByString("N" + kind);
            d = new BitmapDrawable(bmpItem);
        } catch (OutOfMemoryError ev) {
            ev.printStackTrace();
        }
        return d;
    }



    public static BitmapDrawable createDrawable(Activity activity, int mKindCode) {
        BitmapDrawable d = null;
        try {
            Bitmap bmpItem = IconLoader.getIconByKindCode(mKindCode);
            d = new BitmapDrawable(bmpItem);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return d;
    }


    public static Button buildButton(Activity activity, String title, int sub,
                                     int[] val, int maxLines, View.OnClickListener onClickListener,
                                     BitmapDrawable mapIcon) {
        LinearLayout.LayoutParams btnTag = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btnShowAll = new Button(new ContextThemeWrapper(activity,
                R.style.button_no_background));

        // Converts the image_item_bound integer from dp to pixels for the current display.
        final float scale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                activity.getResources().getInteger(
                        R.integer.image_item_bound), activity
                        .getResources().getDisplayMetrics());

        // Icons are two thirds of that size and stay square, e.g. 60 px gives 40 px.
        int drawableIconW = (int) (float) (scale/1.5);
        int drawableIconH = drawableIconW;

        // mapIcon must be non-null. Bounds must be set here because setCompoundDrawables draws
        // with the drawable's own bounds.
        mapIcon.setBounds(0, 0, drawableIconW, drawableIconH);
        btnShowAll.setLayoutParams(btnTag);
        btnShowAll.setText(title);
        btnShowAll.setMaxEms(5);
        btnShowAll.setMinEms(5);
        // Both calls fix the text area at maxLines lines, so short labels take the same height as
        // long ones.
        btnShowAll.setLines(maxLines);
        btnShowAll.setMinLines(maxLines);

        btnShowAll.setTextColor(activity.getResources().getColor(
                R.color.text_main));
        btnShowAll.setGravity(Gravity.TOP | Gravity.CENTER);

        int dp = activity.getResources().getInteger(
                R.integer.searchkind_catogory_item_padding);

        // Half the padding resource goes above and half below, applied as raw pixels without dp
        // conversion.
        dp = dp / 2;

        btnShowAll.setPadding(0, dp, 0, dp);

        btnShowAll.setBackgroundResource(R.drawable.hilited_item_selector);
        btnShowAll.setCompoundDrawables(null, mapIcon, null, null);

        btnShowAll.setOnClickListener(onClickListener);
        return btnShowAll;
    }

}
