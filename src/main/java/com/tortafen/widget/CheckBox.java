/*
 * A check box built on CompositeButton that keeps a boolean checked state and shows it by swapping
 * its normal and highlighted icons among four drawables. The constructor reads the initial state
 * from the first CheckBox styleable attribute. Then init wires a click listener that toggles the
 * state through setChecked. Each setChecked call refreshes the icons and, unless told not to,
 * reports the new state to the one registered listener.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.R;

public class CheckBox extends CompositeButton{
    private static final int CHECKED_OFF 			= R.drawable.checkbox_checked;
    private static final int CHECKED_ON 			= R.drawable.checkbox_checked_on;
    private static final int UNCHECKED_OFF 			= R.drawable.checkbox_unchecked;
	private static final int UNCHECKED_ON 			= R.drawable.checkbox_unchecked_on;
	
	protected boolean mChecked = false;
	
	public CheckBox(Context context, AttributeSet attrs) {
		super(context,attrs);
		// A label offset of zero counts as unset and becomes 30.
		setLabelOffsetX(mLabelOffsetX==0?30:mLabelOffsetX);
		setIconNormal(UNCHECKED_OFF);
		setIconHighlite(UNCHECKED_ON);
		TypedArray a = context.obtainStyledAttributes(attrs,com.tortafen.naviking.std.R.styleable.CheckBox);
		// Attribute index 0 gives the initial state, which is false when absent.
		mChecked = a.getBoolean(0, false);
		a.recycle();
		init(context);
	}
	@Override
	public void init(Context context){
		super.init(context);
		this.setOnClickListener(onCheckerClickListener);
		// Applies mChecked to the icons so the drawn state matches the value read from the
		// attribute.
		setChecked(mChecked);
	}
	protected OnClickListener onCheckerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// For example, clicking an unchecked box calls setChecked(true), which shows
			// CHECKED_OFF normally and CHECKED_ON while highlighted, and notifies the listener
			// with true.
			setChecked(!mChecked);			
		}
	};
	
	public boolean isChecked() {
		return mChecked;
	}
	public void setChecked(boolean checked, boolean execEvent){
		mChecked = checked;
		if(mChecked){
			setIconNormal(CHECKED_OFF);
			setIconHighlite(CHECKED_ON);
		}
		else{
			setIconNormal(UNCHECKED_OFF);
			setIconHighlite(UNCHECKED_ON);			
		}
		
		// The listener fires even when the state did not change; pass execEvent as false to update
		// the icons silently.
		if(checkBoxEventListener!=null && execEvent)
			checkBoxEventListener.OnCheckStateChanged(this,mChecked);
	}
	public void setChecked(boolean checked){
		setChecked(checked,true);
	}
	public interface CheckBoxEventListener{
		public void OnCheckStateChanged(CheckBox checkbox,boolean checked);
	}
	
	protected CheckBoxEventListener checkBoxEventListener;
	public void setCheckBoxEventListener(CheckBoxEventListener eventListener){
		checkBoxEventListener = eventListener;
	}
	
}
