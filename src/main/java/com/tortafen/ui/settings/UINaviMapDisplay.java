/*
 * Edits the map display preferences: one selector for the view mode and four check boxes, each
 * backed by a SettingsManager getter and setter pair. init binds the views and attaches one
 * listener per control. onEnter reads all five stored values and pushes them into the controls,
 * and each listener writes a new state straight back, so nothing is saved on exit. Home and back
 * buttons change scenes through SceneManager, and the hardware back key replays the back button's
 * listener.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UINaviMapDisplay extends UIControl {
	
	/**
	 * Each mode value serves both as the stored setting and as the selector position in onEnter,
	 * and the selector listener maps entries 0, 1 and 2 of navi_map_display to these same values.
	 */
	private static final int MODE_3D = 0;
	private static final int MODE_2D_UP = 1;
	private static final int MODE_2D_NORTH = 2;
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CheckBox checkDisplay;
	private CheckBox checkInfo;
	private CheckBox checkLine;
	private CheckBox checkDirLine;
	private TextSelector selectorDisplayMode;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorDisplayMode = (TextSelector) view.findViewById(R.id.car_selector_display);
		checkDisplay = (CheckBox) view.findViewById(R.id.car_checkbox_display);
		checkInfo = (CheckBox) view.findViewById(R.id.car_checkbox_info);
		checkLine = (CheckBox) view.findViewById(R.id.car_checkbox_line);
		checkDirLine = (CheckBox) view.findViewById(R.id.car_checkbox_dirline);

		mBtnHome.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	});
	
	mBtnBack.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				SceneManager.setUIView(R.layout.car_navi_setting);
		}
	});
	selectorDisplayMode.setTextSelectorEventListener(selectDisplayMode);
    checkDisplay.setCheckBoxEventListener(checkDisplayModeDisplay);
    checkInfo.setCheckBoxEventListener(checkDisplayModeInfo);
    checkLine.setCheckBoxEventListener(checkDisplayModeLine);
    checkDirLine.setCheckBoxEventListener(checkDisplayModeDirLine);
	
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
        int dm = SettingsManager.getDisplayMode();
        int dc = SettingsManager.getDisplayCheck();
        int ic = SettingsManager.getInfoCheck();
        int lc = SettingsManager.getLineCheck();
        int dl = SettingsManager.getDirLineCheck();
        // A stored mode outside 0 to 2 matches no case, leaving the selector on whatever it showed
        // before.
        switch (dm) {
		case MODE_3D:
			selectorDisplayMode.setTextContent(MODE_3D);
			break;
		case MODE_2D_UP:
			selectorDisplayMode.setTextContent(MODE_2D_UP);
			break;
		case MODE_2D_NORTH:
			selectorDisplayMode.setTextContent(MODE_2D_NORTH);
			break;
		default:
			break;
		}
        // Each box is unchecked only when the stored value equals its FALSE constant; any other
        // value, including an unexpected one, shows it checked.
        if (dc == SettingsManager.DISPLAY_CHECK_FALSE) {
        	checkDisplay.setChecked(false);
		}else {
			checkDisplay.setChecked(true);
		}
        if (ic == SettingsManager.INFO_CHECK_FALSE) {
        	checkInfo.setChecked(false);
		}else {
			checkInfo.setChecked(true);
		}
        if (lc == SettingsManager.LINE_CHECK_FALSE) {
        	checkLine.setChecked(false);
		}else {
			checkLine.setChecked(true);
		}
        if (dl == SettingsManager.DIRLINE_CHECK_FALSE) {
        	checkDirLine.setChecked(false);
		}else {
			checkDirLine.setChecked(true);
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	/**************** OnKey Listener ****************/
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Looks the back button up again from the view rather than using mBtnBack; the same
			// click listener fires either way, and returning true consumes the key.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(btnBack);
			result = true;
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
	/**************** Selector / CheckBox Listeners ****************/
	// 視圖顯示模式
	
	private TextSelector.TextSelectorEventListener selectDisplayMode = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue,
				CharSequence newValue) {
			// Compares the new text with the localized array entries, so the mapping depends on
			// the order of navi_map_display: entry 0 gives MODE_3D, 1 gives MODE_2D_UP, 2 gives
			// MODE_2D_NORTH. Null or unmatched text leaves the setting unchanged.
			String[] arry = activity.getResources().getStringArray(R.array.navi_map_display);
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setDisplayMode(MODE_3D);
				}else if (newValue.equals(arry[1])) {
					SettingsManager.setDisplayMode(MODE_2D_UP);
				}else if (newValue.equals(arry[2])) {
					SettingsManager.setDisplayMode(MODE_2D_NORTH);
				}
			}
		}
	};
	// 視圖顯示模式里面的設置
	private CheckBox.CheckBoxEventListener checkDisplayModeDisplay = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean checkStage) {
			// Checked stores DISPLAY_CHECK_TRUE and unchecked stores DISPLAY_CHECK_FALSE; a null
			// view is ignored. The three check box listeners below follow the same pattern with
			// their own constants.
			if (view != null) {
				if (checkStage) {
					SettingsManager.setDisplayCheck(SettingsManager.DISPLAY_CHECK_TRUE);
				}else {
					SettingsManager.setDisplayCheck(SettingsManager.DISPLAY_CHECK_FALSE);
				}
			}
		}
	};
	/**
	 * Mirrors the checked state into the info setting.
	 */
	private CheckBox.CheckBoxEventListener checkDisplayModeInfo = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean checkStage) {
			if (view != null) {
				if (checkStage) {
					SettingsManager.setInfoCheck(SettingsManager.INFO_CHECK_TRUE);
				}else {
					SettingsManager.setInfoCheck(SettingsManager.INFO_CHECK_FALSE);
				}
			}
		}
	};
	
	/**
	 * Mirrors the checked state into the line setting.
	 */
	private CheckBox.CheckBoxEventListener checkDisplayModeLine = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean checkStage) {
			if (view != null) {
				if (checkStage) {
					SettingsManager.setLineCheck(SettingsManager.LINE_CHECK_TRUE);
				}else {
					SettingsManager.setLineCheck(SettingsManager.LINE_CHECK_FALSE);
				}
			}
		}
	};
	
	/**
	 * Mirrors the checked state into the direction line setting.
	 */
	private CheckBox.CheckBoxEventListener checkDisplayModeDirLine = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean checkStage) {
			if (view != null) {
				if (checkStage) {
					SettingsManager.setDirLineCheck(SettingsManager.DIRLINE_CHECK_TRUE);
				}else {
					SettingsManager.setDirLineCheck(SettingsManager.DIRLINE_CHECK_FALSE);
				}
			}
		}
	};

}
