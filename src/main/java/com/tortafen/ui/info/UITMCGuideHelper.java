/*
 * Steps through a three-page help guide. Each page shows an image picked by the screen orientation
 * read in init, plus page dots and buttons that match the page. The current page lives in a static
 * field, so it carries over between instances and visits. Next moves 0 to 1 to 2, and on the last
 * page resets to the first, stores tip setting 1 and goes home. Previous moves back one page and
 * does nothing on the first.
 */
package com.tortafen.ui.info;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UITMCGuideHelper extends UIControl {
	private static final String TAG = "UICMSGuideHelper";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	CompositeButton btnHome, btnNext,  btnPrevious;
	ImageView ivHelp, ivHelpPage01, ivHelpPage02, ivHelpPage03;
	static final int ACTIVE_GROUP_STEP_01 = 0;
	static final int ACTIVE_GROUP_STEP_02 = 1;
	static final int ACTIVE_GROUP_STEP_03 = 2;
	/**
	 * Static, so every instance shares one page and returning to the guide resumes where it was
	 * left.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_STEP_01;
	/**
	 * Read only in init; update relies on this stored value rather than the current configuration.
	 */
	int mCurrentOrientation;
	/**
	 * When set, the next onEnter skips update once and clears the flag.
	 */
	boolean bRefresh = false;
	
	@Override
	protected void init() {
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnNext = (CompositeButton)view.findViewById(R.id.btn_next_step);
		btnPrevious = (CompositeButton)view.findViewById(R.id.btn_previous_step);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (getActiveGroup()==ACTIVE_GROUP_STEP_02)
				{
					setActiveGroup(ACTIVE_GROUP_STEP_01);
					update();
				}
				else if (getActiveGroup()==ACTIVE_GROUP_STEP_03)
				{
					setActiveGroup(ACTIVE_GROUP_STEP_02);
					update();
				}
			}
		});		
		
		ivHelp = (ImageView)view.findViewById(R.id.trip_help_image);
		ivHelpPage01 = (ImageView)view.findViewById(R.id.trip_help_page_dot_01);
		ivHelpPage02 = (ImageView)view.findViewById(R.id.trip_help_page_dot_02);
		ivHelpPage03 = (ImageView)view.findViewById(R.id.trip_help_page_dot_03);
		
		btnNext.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				if (getActiveGroup()==ACTIVE_GROUP_STEP_01)
				{
					setActiveGroup(ACTIVE_GROUP_STEP_02);
					update();
				}
				else if (getActiveGroup()==ACTIVE_GROUP_STEP_02)
				{
					setActiveGroup(ACTIVE_GROUP_STEP_03);
					update();
				}
				else if (getActiveGroup()==ACTIVE_GROUP_STEP_03)
				{
					setActiveGroup(ACTIVE_GROUP_STEP_01);
					// Reached only from the last page; the tip setting is written before switching
					// to the home layout.
					SettingsManager.setTMCGuideHelperTip(1);
					SceneManager.setUIView(R.layout.home);
					
				}
			}
		});
		mCurrentOrientation = activity.getResources().getConfiguration().orientation; 

	}

	@Override
	protected void loadSubViews() {}

	@Override
	protected void onEnter() {
		super.onEnter();
		// A refresh entry leaves the current images and buttons untouched.
		if (bRefresh)
		{
			bRefresh = false;
		}
		else
		{
			update();
		}
	}

	
	private void update() {
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
		}
		switch (getActiveGroup()) {
		case ACTIVE_GROUP_STEP_01: // default
			if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
				ivHelp.setImageResource(R.drawable.tmc_guide_01_p);
			else
				ivHelp.setImageResource(R.drawable.tmc_guide_01_l);

			
			ivHelpPage01.setImageResource(R.drawable.page_dot_on);
			ivHelpPage02.setImageResource(R.drawable.page_dot_off);
			ivHelpPage03.setImageResource(R.drawable.page_dot_off);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setLabelString(activity.getString(R.string.next_step));
			break;
		case ACTIVE_GROUP_STEP_02:
			if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
				ivHelp.setImageResource(R.drawable.tmc_guide_02_p);
			else
				ivHelp.setImageResource(R.drawable.tmc_guide_02_l);
			
			ivHelpPage01.setImageResource(R.drawable.page_dot_off);
			ivHelpPage02.setImageResource(R.drawable.page_dot_on);
			ivHelpPage03.setImageResource(R.drawable.page_dot_off);
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setLabelString(activity.getString(R.string.next_step));
			break;
		// Handles page 3 and also any other value set through setActiveGroup. It changes the next
		// button's label to the start text, while the other pages show "next step".
		default:
			if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
				ivHelp.setImageResource(R.drawable.tmc_guide_03_p);
			else
				ivHelp.setImageResource(R.drawable.tmc_guide_03_l);
						
			ivHelpPage01.setImageResource(R.drawable.page_dot_off);
			ivHelpPage02.setImageResource(R.drawable.page_dot_off);
			ivHelpPage03.setImageResource(R.drawable.page_dot_on);
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setLabelString(activity.getString(R.string.navi_tmc_guide_helper_start));
			break;
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}
	
	public static int getActiveGroup() {
		return mActiveGroup;
	}

	/**
	 * Returns the value passed in, unchecked; update treats unknown values as the last page.
	 */
	public static int setActiveGroup(int activeGroup) {
		UITMCGuideHelper.mActiveGroup = activeGroup;
		return activeGroup;
	}

	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if( keyCode==KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed, so the guide can only be left through the next
			// button on the last page or other controls.
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
