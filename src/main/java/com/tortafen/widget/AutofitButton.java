package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose text shrinks to fit its width (AutofitHelper, AutofitTextView's attributes).
 */
public class AutofitButton extends Button {

    private AutofitHelper helper;

    public AutofitButton(Context context) {
        super(context);
        helper = AutofitHelper.create(this);
    }

    public AutofitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = AutofitHelper.createFromAttributes(this, attrs, 0);
    }

    public AutofitHelper getAutofitHelper() {
        return helper;
    }
}
