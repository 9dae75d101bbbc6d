package com.tortafen.ui.settings;

import android.view.MotionEvent;
import android.view.View;

/** A finger tap: the settings rows act on the touch events they receive, not on performClick. */
final class Taps {
    private Taps() {
    }

    static void tap(View row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
