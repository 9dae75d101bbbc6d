/*
 * A settings row that inflates a layout with an icon, title, subtitle, seek bar and divider, binds
 * those children, and exposes setters plus the SeekBar itself so callers attach their own
 * listeners. Every constructor inflates and binds first, because each setter uses the bound
 * fields. Only the two-argument constructor reads XML attributes; the three-argument one ignores
 * its attrs. Background changes go to the inner container rather than to this LinearLayout.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.placeholder.AttrIds;

public class SettingsSeekBarWidget extends LinearLayout {
	RelativeLayout container;
	ImageView iconView;
	TextView titleView;
	TextView subtitleView;
	SeekBar seekBar;
	
	public SettingsSeekBarWidget(Context context) {
		super(context);
		initialize();
	}
	
	public SettingsSeekBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
		applyAttributes(context, attrs);
	}
	
	public SettingsSeekBarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	/**
	 * Attributes are read by position in the shared settings attribute array: 0 background, 1
	 * divider flag, 2 left icon, 3 title, 5 subtitle; unset or invalid values leave the inflated
	 * defaults.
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
		int bg = ta.getResourceId(0, 0);
		if(bg!=0){
			setBackgroundResource(bg);
		}
	
		// The divider is styled only when the flag is true; it defaults to false.
		boolean isVisible = ta.getBoolean(1, false);
		if(isVisible)
			showDivider();
		
		// Recycled only after all reads, since the TypedArray must not be used once returned.
		ta.recycle();
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	public void setTitleSize(float sizeSp){
		titleView.setTextSize(sizeSp);
	}
	/**
	 * An invalid subtitle is hidden with INVISIBLE, not GONE, so it still takes its space and the
	 * title keeps its position.
	 */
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
	public void setLeftIcon(int resIdentifier){
		iconView.setImageResource(resIdentifier);
	}
	/**
	 * This widget will have its own background; consider change the background of this to its parent.
	 * For that, use parent view background resource instead of augmenting this object.
	 *  
	 */
	@Override
	public void setBackgroundResource(int resIdentifier) {
		// Goes to the bound container, which exists because applyAttributes runs after initialize.
		container.setBackgroundResource(resIdentifier);
	}
	
	public void showDivider(){
		// getDimension returns pixels as a float; the cast truncates, e.g. 15.75 becomes 15.
		int leftMargin = (int)(getResources().getDimension(R.dimen.setting_common_padding_normal));
		setDivider(R.drawable.divide_line_child, leftMargin, 0.4f);
	}
	private void setDivider(int resId, int leftMargin, float alpha){
		ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
		// The cast requires the divider's parent in the inflated layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
		
		params.setMargins(leftMargin, 0, 0, 0);
		
		divider.setBackgroundResource(resId);
		divider.setLayoutParams(params);
		divider.setAlpha(alpha);
	}
	public void setWidgetLayoutParams(LinearLayout.LayoutParams params){
		container.setLayoutParams(params);
	}
	private void initialize(){
		inflateLayout();
		bindViews();
	}
	@SuppressLint("InflateParams")
	private void inflateLayout(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.inflate_setting_seekbar_widget, null);
		
		// Because inflation used a null root, width and height are set here explicitly.
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
	}
	private void bindViews(){
		container = (RelativeLayout)findViewById(R.id.relativeLayout);
		iconView = (ImageView)findViewById(R.id.imageView_icon);
		titleView = (TextView)findViewById(R.id.textView_title);
		subtitleView = (TextView)findViewById(R.id.textView_subtitle);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
	}
	/**
	 * Callers set progress, range and change listeners on this bar directly; the widget adds none.
	 */
	public SeekBar getSeekBar(){
		return this.seekBar;
	}
}
