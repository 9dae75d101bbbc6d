package com.tortafen.ui;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Marks the page that the view flow switched to in its indicator group, one radio button a page.
 */
public class IndicatorPageListener implements ViewFlow.Listener {

	private final RadioGroup indicator;

	public IndicatorPageListener(Context context, RadioGroup indicator) {
		this.indicator = indicator;
	}

	@Override
	public void onSwitched(View view, int position) {
		if (position < indicator.getChildCount()) {
			((RadioButton) indicator.getChildAt(position)).setChecked(true);
		}
	}
}
