package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The search screen's grid of suggested keywords; SuggestWordAdapter sets its columns and cell
 * count for the orientation and the longest word.
 */
public class SuggestWordGridView extends GridView {

    public SuggestWordGridView(Context context) {
        super(context);
    }

    public SuggestWordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestWordGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
