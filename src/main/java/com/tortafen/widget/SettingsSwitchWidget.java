/*
 * A settings row with a left icon, title, subtitle, optional summary, right icon and a Switch,
 * inflated and bound when built. A tap on the inflated parent layout toggles the switch, and
 * setOnCheckedChangeListener forwards to the Switch, so taps and setChecked both reach the same
 * listener. isEnabled reports the switch's enabled state, not this view's. Background and layout
 * params go to the inner container, and only the two-argument constructor reads XML attributes.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.placeholder.AttrIds;

public class SettingsSwitchWidget extends LinearLayout {
	LinearLayout parentLayout;
	RelativeLayout container;
	ImageView leftIcon;
	TextView titleView;
	TextView subtitleView;
	TextView summaryView;
	ImageView rightIcon;
	Switch switchView;
	
	public SettingsSwitchWidget(Context context) {
		super(context);
		initialize();
	}
	
	public SettingsSwitchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
		applyAttributes(context, attrs);
	}
	
	public SettingsSwitchWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	/**
	 * Read by position: 0 background, 1 divider flag, 2 left icon, 3 title, 4 right icon, 5
	 * subtitle; a zero resource id or invalid string keeps the layout default.
	 */
	private void applyAttributes(Context context, AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.ButtonAttrs.SettingsButtonWidget);
		
		String title = ta.getString(3);
		if(DeviceUtils.isValidString(title)){
			setTitle(title);
		}
		String subtitle = ta.getString(5);
		if(DeviceUtils.isValidString(subtitle)){
			setSubTitle(subtitle);
		}
		int icon = ta.getResourceId(2, 0);
		if(icon!=0){
			setLeftIcon(icon);
		}
		int rightIcon = ta.getResourceId(4, 0);
		if(rightIcon!=0){
			setRightIcon(rightIcon);
		}
		int bg = ta.getResourceId(0, 0);
		if(bg!=0){
			setBackgroundResource(bg);
		}
	
		boolean isVisible = ta.getBoolean(1, false);
		if(isVisible)
			showDivider();
		
		ta.recycle();
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	public void setTitleSize(float sizeSp){
		titleView.setTextSize(sizeSp);
	}
	public void setSubTitle(String subtitle){
		if(DeviceUtils.isValidString(subtitle)){
			subtitleView.setVisibility(VISIBLE);
			subtitleView.setText(subtitle);
		}else{
			subtitleView.setVisibility(View.INVISIBLE);
		}
	}
	public void setSubTitleSize(float sizeSp){
		subtitleView.setTextSize(sizeSp);
	}
	/**
	 * Unlike the subtitle, the summary is shown for any text, including null or empty, and no
	 * method here hides it again.
	 */
	public void setSummary(String summary){
		summaryView.setVisibility(VISIBLE);
		summaryView.setText(summary);
	}
	public void setLeftIcon(int resIdentifier){
		leftIcon.setImageResource(resIdentifier);
	}
	public void setRightIcon(int resIdentifier){
		rightIcon.setImageResource(resIdentifier);
	}
	public void setRightFixedSizeIcon(int resIdentifier){
		// The current size is captured before the image swap and then set as the minimum, so a
		// smaller image does not shrink the slot; before layout both are 0 and the minimum has no
		// effect.
		int minWidth = rightIcon.getWidth();
		int minHeight = rightIcon.getHeight();
		
		setRightIcon(resIdentifier);
		
		rightIcon.setMinimumHeight(minHeight);
		rightIcon.setMinimumWidth(minWidth);
	}
	
	
	@Override
	public boolean isEnabled() {
		return this.switchView.isEnabled();
	}
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		switchView.setOnCheckedChangeListener(listener);
	}
	/**
	 * The boxed argument is unboxed for the Switch, so passing null throws a NullPointerException.
	 */
	public void setChecked(Boolean checked){
		switchView.setChecked(checked);
	}
	/**
	 * This widget will have its own background; consider change the background of this to its parent.
	 * For that, use parent view background resource instead of augmenting this object.
	 *  
	 */
	@Override
	public void setBackgroundResource(int resIdentifier) {
		// Applies to the inner container; this outer LinearLayout's own background is left alone.
		container.setBackgroundResource(resIdentifier);
	}
	
	public void showDivider(){
		int leftMargin = (int)(getResources().getDimension(R.dimen.setting_common_padding_normal));
		setDivider(R.drawable.divide_line_child, leftMargin, 0.4f);
	}
	/**
	 * Sets the drawable, left margin and alpha; showDivider passes 0.4, so the line is drawn at
	 * 40% opacity.
	 */
	private void setDivider(int resId, int leftMargin, float alpha){
		ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
		
		params.setMargins(leftMargin, 0, 0, 0);
		
		divider.setBackgroundResource(resId);
		divider.setLayoutParams(params);
		divider.setAlpha(alpha);
	}
	public void setWidgetLayoutParams(LinearLayout.LayoutParams params){
		// Applies to the inner container, so its parent inside the layout must accept LinearLayout
		// params.
		container.setLayoutParams(params);
	}
	private void initialize(){
		inflateLayout();
		bindViews();
		// Must follow bindViews, since the listener is put on the bound parentLayout.
		setupClickListener();
		setClickable(true);
		
	}
	private void inflateLayout(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.inflate_setting_switch_widget, null);
		
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		
		addView(view);
	}
	private void bindViews(){
		parentLayout = (LinearLayout)findViewById(R.id.linearLayout_parent);
		container = (RelativeLayout)findViewById(R.id.relativeLayout);
		leftIcon = (ImageView)findViewById(R.id.imageView_icon);
		titleView = (TextView)findViewById(R.id.textView_title);
		subtitleView = (TextView)findViewById(R.id.textView_subtitle);
		summaryView = (TextView)findViewById(R.id.textView_summary);
		rightIcon = (ImageView)findViewById(R.id.imageView_right_icon);
		switchView = (Switch)findViewById(R.id.switch_enabled);
	}
	private void setupClickListener(){
		// Only taps on the parent layout toggle; a listener set on this widget itself is unrelated
		// to the switch.
		parentLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// toggle changes the checked state, so the checked-change listener set through
				// this widget fires.
				switchView.toggle();
			}
		});
	}
}
