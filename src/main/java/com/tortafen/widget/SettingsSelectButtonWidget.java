/*
 * A clickable settings row with a title, a subtitle and a check icon whose checked state flips on
 * each touch release. setOnClickListener is overridden to store the listener instead of passing it
 * to View, and dispatchTouchEvent calls the stored listener on ACTION_UP. The constructor installs
 * a listener that calls toggle, so a later setOnClickListener replaces it and toggling stops
 * unless the new listener does it. The flag and the icon visibility stay in step only through
 * setChecked.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.placeholder.AttrIds;

public class SettingsSelectButtonWidget extends LinearLayout {
	TextView titleView;
	TextView subtitleView;
	ImageView checkIcon;
	boolean checked;
	OnClickListener clickListener;
	
	public SettingsSelectButtonWidget(Context context) {
		super(context);
		initialize();
	}
	public SettingsSelectButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		applyAttributes(context, attrs);
	}
	public SettingsSelectButtonWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	private void applyAttributes(Context context, AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.ButtonAttrs.SettingsButtonWidget);
		
		String title = ta.getString(3);
		String subtitle = ta.getString(5);
		// In the layout editor preview, title and subtitle are set without validity checks and the
		// other attributes are skipped; the array is recycled before the early return.
		if(isInEditMode()){
			setTitle(title);
			setSubTitle(subtitle);
			ta.recycle();
			return;
		}
		if(DeviceUtils.isValidString(title)){
			setTitle(title);
		}
		if(DeviceUtils.isValidString(subtitle)){
			setSubTitle(subtitle);
		}		
		boolean isVisible = ta.getBoolean(1, false);
		if(isVisible)
			showDivider();
		
		// Index 6 is the subtitle colour; a value of 0 counts as unset, so the layout colour
		// stays.
		int color = ta.getColor(6, 0);
		// Recycling here is fine because the colour is already read into a local.
		ta.recycle();
		if(color!=0){
			setSubTitleColor(color);
		}
	}
	public void setTitle(String title){
		titleView.setText(title);
	}
	public void setSubTitle(String subtitle){
		if(DeviceUtils.isValidString(subtitle)){
			subtitleView.setVisibility(VISIBLE);
			subtitleView.setText(subtitle);
		}else{
			subtitleView.setVisibility(View.INVISIBLE);
		}
	}
	public void setSubTitleColor(int color){
		subtitleView.setTextColor(color);
	}
	/**
	 * Only the left margin is changed; the divider's drawable and alpha stay as in the layout.
	 */
	public void showDivider(){
		ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
		int leftMargin = (int)(getResources().getDimension(R.dimen.setting_common_padding_normal));
		params.setMargins(leftMargin, 0, 0, 0);
		divider.setLayoutParams(params);
	}
	/*
	 * Check/Select
	 */
	public void setChecked(boolean checked){
		// INVISIBLE keeps the icon's space, so the row width does not change when it is checked.
		this.checked = checked;
		if(this.checked)
			checkIcon.setVisibility(VISIBLE);
		else
			checkIcon.setVisibility(View.INVISIBLE);
	}
	public boolean isChecked(){
		return this.checked;
	}
	public void toggle(){
		this.setChecked(!this.checked);
	}
	/*
	 * Initalization
	 */
	private void initialize(){
		inflateLayout();
		bindViews();
		setupClickListener();
		// Clickable lets this view consume ACTION_DOWN, so the later ACTION_UP that fires the
		// listener is delivered here.
		setClickable(true);
		
	}
	private void inflateLayout(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.inflate_select_button, null);
		
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
	}
	private void bindViews(){
		titleView = (TextView)findViewById(R.id.textView_title);
		subtitleView = (TextView)findViewById(R.id.textView_subtitle);
		checkIcon = (ImageView)findViewById(R.id.imageView_OK);
	}
	private void setupClickListener(){
		// This call lands in the override below, so the listener is stored in clickListener, not
		// in View.
		this.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				SettingsSelectButtonWidget.this.toggle();
			}
		});
	}
	@Override
	public void setOnClickListener(OnClickListener l) {
		// View's own click listener is never set, so View's click handling never calls it; only
		// dispatchTouchEvent does.
		this.clickListener = l;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// One ACTION_UP gives one listener call, wherever the finger lifts; ACTION_MOVE and
		// ACTION_CANCEL pass straight to super.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			this.setPressed(true);
		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			if(clickListener!=null)
				clickListener.onClick(this);
		}
		return super.dispatchTouchEvent(ev);
	}
}
