/*
 * Runs a three-page guide shown before the trip features. The current page is kept in the static
 * mActiveGroup, so it is shared by every instance and survives leaving and re-entering the screen.
 * The next and previous buttons change it and then call update() to redraw the page. On the last
 * page, next resets the page and stores the first-login flag. It then either starts a trip list
 * sync through the download controller, when a Facebook id is stored, or switches to the Facebook
 * login screen. The back key is consumed and does nothing here.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UITripHelp extends UIControl {
	
	private static final String TAG = UITripHelp.class.getSimpleName();
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	CompositeButton btnHome;
	CompositeButton btnPrevious;
	CompositeButton btnNext;
	
	ImageView ivHelp;
	TextView mTxtHint;
	TextView tvHelp_01;
	TextView tvHelp_02;
	ImageView ivHelpPage01;
	ImageView ivHelpPage02;
	ImageView ivHelpPage03;
	private String m_FacebookId;
	
	static final int ACTIVE_GROUP_STEP_01 = 0;
	static final int ACTIVE_GROUP_STEP_02 = 1;
	static final int ACTIVE_GROUP_STEP_03 = 2;
	
	static final int ACTIVE_GROUP_DONWLOAD_LIST = 0;
	static final int ACTIVE_GROUP_SHOW_LIST = 1;
	static final int ACTIVE_GROUP_DONWLOAD_NOLIST = 2;
	static final int ACTIVE_GROUP_SHOW_NOLIST = 3;
	/**
	 * Holds one of the ACTIVE_GROUP_STEP_* values, 0 to 2. Because it is static, the page survives
	 * this controller being left and entered again.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_STEP_01;
	
	/**
	 * When true, the next onEnter clears it and skips the redraw. When false, onEnter redraws from
	 * mActiveGroup.
	 */
	boolean bRefresh = false;
	@Override
	protected void init() {
		findViewsSetListener();
	}
	
	/**
	 * Looks up every view field and wires the three buttons. It must run before update(), which
	 * dereferences all of these fields.
	 */
	void findViewsSetListener()
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnNext = (CompositeButton) view.findViewById(R.id.btn_next_step);
		btnPrevious = (CompositeButton) view.findViewById(R.id.btn_previous_step);
		// Steps back one page. On page one nothing happens, and update() hides this button there.
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (UITripHelp.getActiveGroup() == ACTIVE_GROUP_STEP_02) {
					UITripHelp.setActiveGroup(ACTIVE_GROUP_STEP_01);
					update();
				} else if (UITripHelp.getActiveGroup() == ACTIVE_GROUP_STEP_03) {
					UITripHelp.setActiveGroup(ACTIVE_GROUP_STEP_02);
					update();
				}
			}
		});
		ivHelp = (ImageView) view.findViewById(R.id.trip_help_image);
		tvHelp_01 = (TextView) view.findViewById(R.id.trip_hint_01);
		tvHelp_02 = (TextView) view.findViewById(R.id.trip_hint_02);
		ivHelpPage01 = (ImageView) view.findViewById(R.id.trip_help_page_dot_01);
		ivHelpPage02 = (ImageView) view.findViewById(R.id.trip_help_page_dot_02);
		ivHelpPage03 = (ImageView) view.findViewById(R.id.trip_help_page_dot_03);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		// Steps forward: 0 goes to 1 and 1 goes to 2. On 2 it leaves the guide instead of
		// advancing.
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (UITripHelp.getActiveGroup() == ACTIVE_GROUP_STEP_01) {
					UITripHelp.setActiveGroup(ACTIVE_GROUP_STEP_02);
					update();
				} else if (UITripHelp.getActiveGroup() == ACTIVE_GROUP_STEP_02) {
					UITripHelp.setActiveGroup(ACTIVE_GROUP_STEP_03);
					update();
				} else if (UITripHelp.getActiveGroup() == ACTIVE_GROUP_STEP_03) {
					// On the last page the group is reset to ACTIVE_GROUP_STEP_01 before leaving, so
					// the next visit starts again on page one.
					UITripHelp.setActiveGroup(ACTIVE_GROUP_STEP_01);
					// Stores 1 as the trip first-login setting before the next screen is chosen.
					SettingsManager.setTripFirstLogIn(1);
					// The id is re-read from settings on every finish, so a login made since the
					// last visit is picked up.
					m_FacebookId=SettingsManager.GetFBLogInId(activity);
					// Logged in: sync trips; otherwise go to the Facebook login page
					if(m_FacebookId!=null && m_FacebookId.length()>0){
						// The id and the list group are set on the download controller before the
						// sync call that uses that controller.
						UITripDownload mCtrl=(UITripDownload)SceneManager.getController(R.layout.info_trip_download);
						mCtrl.setFacebookId(m_FacebookId);
						mCtrl.setActiveGroup(UITripDownload.ACTIVE_GROUP_DONWLOAD_LIST);
						mCtrl.syncTripListXmlFromServer();
					}else{
						UIFBLogin controller = (UIFBLogin) SceneManager.getController(R.layout.info_fb_login);
						// Marks the trip flow as the caller of the login controller before
						// switching to the login layout.
						UIFBLogin.setCallActive(UIFBLogin.ACTIVE_TRIP);
						SceneManager.setUIView(R.layout.info_fb_login);
					}
					SettingsManager.setTripFirstLogIn(1);
				}
			}
		});

	}

	@Override
	protected void loadSubViews() {
		
	}
	@Override
	protected void onEnter() {
		super.onEnter();
		// A pending refresh flag is consumed without redrawing. Otherwise the page for
		// mActiveGroup is drawn.
		if(bRefresh){
			bRefresh = false;
			
		}else{
			update();
		}
	}
	
	/**
	 * Redraws the views for mActiveGroup: guide image, first hint, second hint, the single lit
	 * page dot, and the previous button and next label. The previous button is invisible on page
	 * one, the second hint is gone on page three, and next gets a different label there. Any value
	 * outside 0 to 2 leaves the views unchanged.
	 */
	private void update()
	{
		switch (getActiveGroup()) {
			case ACTIVE_GROUP_STEP_01:
				ivHelp.setImageResource(R.drawable.trip_guide_01);
				tvHelp_01.setText(activity.getString(R.string.trip_help_text_step01_01));
				tvHelp_02.setVisibility(View.VISIBLE);
				tvHelp_02.setText(activity.getString(R.string.trip_help_text_step01_02));
				ivHelpPage01.setImageResource(R.drawable.page_dot_on);
				ivHelpPage02.setImageResource(R.drawable.page_dot_off);
				ivHelpPage03.setImageResource(R.drawable.page_dot_off);
				btnPrevious.setVisibility(View.INVISIBLE);
				btnNext.setLabelString(activity.getString(R.string.next_step));
				break;
			case ACTIVE_GROUP_STEP_02:
				ivHelp.setImageResource(R.drawable.trip_guide_02);
				tvHelp_01.setText(activity.getString(R.string.trip_help_text_step02_01));
				tvHelp_02.setVisibility(View.VISIBLE);
				tvHelp_02.setText(activity.getString(R.string.trip_help_text_step02_02));
				ivHelpPage01.setImageResource(R.drawable.page_dot_off);
				ivHelpPage02.setImageResource(R.drawable.page_dot_on);
				ivHelpPage03.setImageResource(R.drawable.page_dot_off);
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setLabelString(activity.getString(R.string.next_step));
				break;
			case ACTIVE_GROUP_STEP_03:
				ivHelp.setImageResource(R.drawable.trip_guide_03);
				tvHelp_01.setText(activity.getString(R.string.trip_help_text_step03_01));
				tvHelp_02.setVisibility(View.GONE);
				tvHelp_02.setText(activity.getString(R.string.trip_help_text_step03_02));
				ivHelpPage01.setImageResource(R.drawable.page_dot_off);
				ivHelpPage02.setImageResource(R.drawable.page_dot_off);
				ivHelpPage03.setImageResource(R.drawable.page_dot_on);
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setLabelString(activity.getString(R.string.trip_help_text_start));
				break;
			default:
				break;
		
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	public static int getActiveGroup() {
		return mActiveGroup;
	}

	/**
	 * Only stores the value and returns it. Callers must call update() themselves to redraw.
	 */
	public static int setActiveGroup(int activeGroup) {
		mActiveGroup = activeGroup;
		return activeGroup;
	}
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", new StringBuilder(toString()).append(".onKeyPressed(), keyCode = ").append(keyCode).toString());

		boolean consumed = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back key is swallowed on the help pages
				consumed = true;
				break;
		}
		
		// A consumed key returns true. Every other key goes to the base class handler.
		return consumed ? consumed : super.onKeyPressed(keyCode, event);
	}
	
}
