/*
 * A Button that reads drawable resource ids from XML attributes and shows one of them as a
 * compound drawable. The drawable is scaled to a square whose side is the image_item_bound integer
 * resource, taken as dp. Each setter converts that dp value to pixels, loads the drawable, sets
 * its bounds and places it on one side through setCompoundDrawables.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.tortafen.naviking.std.R;
import com.tortafen.placeholder.AttrIds;

public class DrawableButton extends Button {
    public DrawableButton(Context context) {
        super(context);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the two-argument constructor, the one used for XML inflation, calls this.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray arr;
        arr = context.obtainStyledAttributes(attrs, AttrIds.ButtonAttrs.DrawableButton);

        // Indices are read as 1 left, 3 top, 2 right and 0 bottom; an id of 0 means the attribute
        // is absent and that side is skipped.
        int drawableLeft = arr.getResourceId(1, 0);

        if (drawableLeft != 0)
            setLeftDrawable(drawableLeft);

        int drawableTop = arr.getResourceId(3, 0);

        if (drawableTop != 0)
            setTopDrawable(drawableTop);

        int drawableRight = arr.getResourceId(2, 0);

        if (drawableRight != 0)
            setRightDrawable(drawableRight);

        // Each setter passes null for the other three sides, so a later call replaces an earlier
        // one. When several attributes are set, bottom, applied last here, is the only one that
        // stays.
        int drawableBottom = arr.getResourceId(0, 0);

        if (drawableBottom != 0)
            setBottomDrawable(drawableBottom);

        // Returns the TypedArray for reuse; it must not be read after this.
        arr.recycle();
    }

    public void setLeftDrawable(int res) {
        int btnWidth;
        float dp = getResources().getInteger(R.integer.image_item_bound);
        // applyDimension scales dp by display density, so a bound of 24 at density 2.0 gives 48.0
        // px; the cast below drops any fraction.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(res);
        btnWidth = (int) px;
        // setCompoundDrawables uses these bounds as given, so the image is drawn in this square
        // whatever its own size.
        drawable.setBounds(0, 0, btnWidth, btnWidth);
        setCompoundDrawables(drawable, null, null, null);
    }

    public void setTopDrawable(int res) {
        int btnWidth;
        float dp = getResources().getInteger(R.integer.image_item_bound);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(res);
        btnWidth = (int) px;
        drawable.setBounds(0, 0, btnWidth, btnWidth);
        setCompoundDrawables(null, drawable, null, null);
    }

    public void setRightDrawable(int res) {
        int btnWidth;
        float dp = getResources().getInteger(R.integer.image_item_bound);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(res);
        btnWidth = (int) px;
        drawable.setBounds(0, 0, btnWidth, btnWidth);
        setCompoundDrawables(null, null, drawable, null);
    }

    public void setBottomDrawable(int res) {
        int btnWidth;
        float dp = getResources().getInteger(R.integer.image_item_bound);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(res);
        btnWidth = (int) px;
        drawable.setBounds(0, 0, btnWidth, btnWidth);
        setCompoundDrawables(null, null, null, drawable);
    }

}
