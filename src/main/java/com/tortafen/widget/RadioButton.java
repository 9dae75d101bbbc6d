/*
 * Makes a check box behave as a radio button: a click can only turn it on, and each state change
 * swaps the normal and highlighted icons between the checked and unchecked pairs.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.R;

public class RadioButton extends CheckBox {

	private static final int UNCHECKED_OFF = R.drawable.radiobutton_unchecked;
	private static final int UNCHECKED_ON = R.drawable.radiobutton_unchecked_on;
	private static final int CHECKED_OFF = R.drawable.radiobutton_checked;
	private static final int CHECKED_ON = R.drawable.radiobutton_checked_on;

	public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context) {
        super.init(context);
        setIconNormal(UNCHECKED_OFF);
        setIconHighlite(UNCHECKED_ON);

        onCheckerClickListener = new OnClickListener() {
        	@Override
			public void onClick(View v) {
				// Clicking an already checked button does nothing, so only a call to
				// setChecked(false) can clear it.
				if (!mChecked)
					setChecked(!mChecked);
			}
        };
        setOnClickListener(onCheckerClickListener);
        setChecked(mChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mChecked) {
        	setIconNormal(CHECKED_OFF);
            setIconHighlite(CHECKED_ON);
            // The listener is told only when the button becomes checked; unchecking calls no one.
            if (checkBoxEventListener != null)
				checkBoxEventListener.OnCheckStateChanged(this, mChecked);

        } else {
            setIconNormal(UNCHECKED_OFF);
            setIconHighlite(UNCHECKED_ON);
        }
    }
}
