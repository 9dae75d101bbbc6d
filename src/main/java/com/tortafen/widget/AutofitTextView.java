/*
 * A TextView that, when autoSize is set at construction, resets its text size on every layout to a
 * fixed fraction of its shorter side, whatever the length of its text.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.widget.TextView;

public class AutofitTextView extends TextView {

    /**
     * Set by the constructor; false leaves the text size as it was configured.
     */
    boolean autoSize = true;

    public AutofitTextView(Context context, boolean autofit) {
        super(context);
        autoSize = autofit;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (autoSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextsize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    int getTextsize() {

        // One 5.5th of the shorter side, truncated: 220x110 gives 20. setTextSize reads it as px.
        float textSize = getWidth() < getHeight() ? getWidth() / 5.5f : getHeight() / 5.5f;
        return (int) textSize;
    }
}
