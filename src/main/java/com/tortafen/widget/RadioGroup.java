package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds RadioButton children of which one is selected: checking one unchecks the others and
 * tells the listener.
 */
public class RadioGroup extends LinearLayout {

	public interface RadioGroupEventListener {
		void OnSelectedItemChanged(RadioButton view);
	}

	private RadioGroupEventListener listener;
	private RadioButton selected;

	public RadioGroup(Context context) {
		super(context);
	}

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRadioGroupEventListener(RadioGroupEventListener eventListener) {
		listener = eventListener;
	}

	public RadioButton getSelected() {
		return selected;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (child instanceof RadioButton) {
			RadioButton button = (RadioButton) child;
			if (button.isChecked()) {
				selected = button;
			}
			button.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
				@Override
				public void OnCheckStateChanged(CheckBox checkbox, boolean checked) {
					if (checked) {
						select((RadioButton) checkbox);
					}
				}
			});
		}
	}

	void select(RadioButton button) {
		boolean changed = selected != button;
		selected = button;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != button && child instanceof RadioButton && ((RadioButton) child).isChecked()) {
				((RadioButton) child).setChecked(false);
			}
		}
		if (changed && listener != null) {
			listener.OnSelectedItemChanged(button);
		}
	}
}
