/*
 * A RadioGroup that inflates a layout into itself when built and keeps its own list of settings
 * radio buttons, apart from its view children, so that callers can uncheck every button but one by
 * index. addButton both adds a button as a child and records it, while registerButton only records
 * a button that is already in the hierarchy. Both constructors create the list, and the attribute
 * constructor also applies a background from the styled attributes.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.tortafen.naviking.std.R;
import com.tortafen.placeholder.AttrIds;

import java.util.ArrayList;

public class SettingsRadioGroupWidget extends RadioGroup {
	/**
	 * Holds buttons in registration order; setOtherRadioButtonUncheck uses these positions as its
	 * indices, not the child positions.
	 */
	private ArrayList<SettingsRadioButtonWidget> radioButtons;
	
	public SettingsRadioGroupWidget(Context context) {
		super(context);
		initialize();
	}
	public SettingsRadioGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		applyAttributes(context, attrs);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.ButtonAttrs.SettingsButtonWidget);
		
		// Index 0 of the attribute array is the background; 0 means unset, so the inflated default
		// is kept.
		int bg = ta.getResourceId(0, 0);
		if(bg!=0){
			setBackgroundResource(bg);
		}
	
		
		ta.recycle();
	}
	
	/**
	 * This widget will have its own background; consider change the background of this to its parent.
	 * For that, use parent view background resource instead of augmenting this object.
	 *  
	 */
	@Override
	public void setBackgroundResource(int resIdentifier) {
		super.setBackgroundResource(resIdentifier);
	}
	public void addButton(SettingsRadioButtonWidget button){
		this.addView(button);
		registerButton(button);
	}
	public void registerButton(SettingsRadioButtonWidget button){
		radioButtons.add(button);
	}
	private SettingsRadioButtonWidget getButton(int i){
		return radioButtons.get(i);
	}
	private int getButtonCount(){
		return radioButtons.size();
	}
	/**
	 * With three registered buttons, i = 1 unchecks buttons 0 and 2 and leaves 1 untouched; an i
	 * outside the range unchecks all of them.
	 */
	public void setOtherRadioButtonUncheck(int i){
		for(int j=0;j<getButtonCount();j++){
			if(j==i) continue;
			getButton(j).setChecked(false);
		}
	}
	private void initialize(){
		inflateLayout();
		
		radioButtons = new ArrayList<SettingsRadioButtonWidget>();
	}
	@SuppressLint("InflateParams")
	private void inflateLayout(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with a null root, so the layout's root params are dropped and addView gives
		// default ones.
		View view = inflater.inflate(R.layout.inflate_setting_radio_group_widget, null);
		
		addView(view);
	}
}
