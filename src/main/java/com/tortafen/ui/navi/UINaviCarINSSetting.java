/*
 * Runs a two-step INS setup screen. The first group shows Start and Pass. Start switches to the
 * second group, calls NaviKing.startAlwaysOn, posts a calibration message and polls until the
 * location engine reports INS ready, then runs the caller's follow-up Runnable on the UI thread.
 * Pass sets a static flag, hides the screen and runs the same Runnable at once. Static fields keep
 * the layout id captured at init and the pass flag beyond any one instance.
 */
package com.tortafen.ui.navi;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.util.Timer;
import java.util.TimerTask;

public class UINaviCarINSSetting extends UIControl{
	private CompositeButton mBtnHome;
	private CompositeButton mBtnPass;
	private CompositeButton mBtnStart;
	private LinearLayout mGroup1;
	private LinearLayout mGroup2;
	private ImageView mImageView;
	private Runnable rAfterSetting;
	/**
	 * Used as both the first delay and the period of the readiness poll, in milliseconds.
	 */
	private final int delayTime = 500;
	
	/**
	 * 0 means no group has been chosen yet; activityGroup maps it to the first group.
	 */
	private int mActivityGroupRes = 0;
	/**
	 * Static, so the layout id captured by init outlives this instance.
	 */
	private static int resPrev = -1;
	private static boolean bPassStep = false;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnPass = (CompositeButton)view.findViewById(R.id.btn_pass);
		mBtnStart = (CompositeButton)view.findViewById(R.id.btn_start);

		mGroup1 = (LinearLayout)view.findViewById(R.id.group1);
		mGroup2 = (LinearLayout)view.findViewById(R.id.group2);
		
		mBtnHome.setVisibility(View.INVISIBLE); //hide button
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnPass.setVisibility(View.INVISIBLE); //hide button
		mBtnPass.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doPassStep();
				SceneManager.hideUIView(R.layout.navi_car_ins_setting);
				// Pass does no calibration wait and goes straight to the follow-up action.
				activity.runOnUiThread(rAfterSetting);
			}
		});
		
		mBtnStart.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				NaviKing.startAlwaysOn();
				activityGroup(mGroup2.getId());// mGroup2
				doDROff();

				// poll until INS is ready, then run the follow-up action
				Timer timer = new Timer();
				TimerTask tTask = new TimerTask() {
					@Override
					public void run() {
						if (NaviKing.locationEngine.get_INS_ready()) {
							// Cancelling inside run lets this run finish but stops any later runs,
							// so the follow-up is posted once.
							timer.cancel();
							if (rAfterSetting != null)
								activity.runOnUiThread(rAfterSetting);
						}
					}
				};
				// The first check comes after 500 ms and then every 500 ms. The checks run on the
				// Timer's own thread, which is why the follow-up goes through runOnUiThread.
				timer.scheduleAtFixedRate(tTask, delayTime, delayTime);
			}
		});

		setInsSettingPrev();
	}

	private void doDROff() {
		LocationEngine.init_INS_ready();

		Message msg = new Message();
		msg.what = LocationEngine.MSG_START_DR_CALIBRATION;
		msg.arg2 = 0; // off
		msg.arg1 = 0;
		LocationEngine.postMessage(msg);
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		// On the first entry mActivityGroupRes is still 0, so the first group is shown.
		activityGroup(mActivityGroupRes);
	}
	
	private void activityGroup(final int idRes) {
		if (idRes == 0)
			mActivityGroupRes = mGroup1.getId(); // default to first group
		else
			mActivityGroupRes = idRes;
		
		// Any id other than the first group's shows the second group and hides Start and Pass, so
		// only the first group offers those buttons.
		if (mActivityGroupRes == mGroup1.getId()) {
			mGroup1.setVisibility(View.VISIBLE);
			mGroup2.setVisibility(View.GONE);
			mBtnStart.setVisibility(View.VISIBLE);
			mBtnPass.setVisibility(View.VISIBLE);
		}
		else {
			mGroup1.setVisibility(View.GONE);
			mGroup2.setVisibility(View.VISIBLE);
			mBtnStart.setVisibility(View.INVISIBLE);
			mBtnPass.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onExit() {
	}

	@Override
	protected void unloadSubViews() {

	}
	
	public void setRunnableAfterSetting(Runnable r) {
		// Each new follow-up resets the screen to the first group, so a reused screen starts again
		// at the Start/Pass step.
		activityGroup(mGroup1.getId());
		
		rAfterSetting = r;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);
    	// Back is consumed, so this screen cannot be left with the back key.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		return true; // consume this key down event
    	else
    		return super.onKeyPressed(keyCode, event);
	}
	
	public static void setInsSettingPrev() {
		resPrev = SceneManager.getVirtualViewLayoutResId();
	}
	
	public static int getInsSettingPrev() {
		return resPrev;
	}
	
	public static void doPassStep() {
		bPassStep = true;
	}
	
	public static void clearPassStep() {
		bPassStep = false;
	}
	
	public static boolean getPassStep() {
		// In navi mode the flag reads true whatever bPassStep holds.
		return NaviKing.naviManager.IsInNaviMode() ? true : bPassStep;
	}
}
