/*
 * A RelativeLayout that can be checked like a CheckBox. setChecked and toggle store the flag, and
 * on a real change refreshDrawableState makes Android rebuild the drawable state through
 * onCreateDrawableState, so state_checked selectors react.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableLayout extends RelativeLayout implements Checkable {

    private boolean checked;
    private static final int[] checkedStateSet = {android.R.attr.state_checked};

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if( checked != this.checked ) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to add state_checked; without
        // the +1 the merged array could be too short.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
        if( isChecked() ) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }
}
