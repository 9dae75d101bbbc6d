/*
 * Second step of an address search. It shows the chosen key name and takes a lane or number from
 * the in-app keyboard widget. Search joins the key name and the number, runs a synchronous name
 * search limited to cityTownId, and opens the result list for zero or several hits, or the address
 * detail for exactly one. The search button is enabled only while the number field has text.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.navi.PoiSearch;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.vr.VoiceServiceManager;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardWidget;
import com.tortafen.widget.StatusPanel;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UiInfoAddressLaneAndNumberSearch extends BaseActivity{

	EditText laneNumberEdit;
	TextView keyNameView;
	Button searchButton;
	KeyboardWidget keyboard;
	LinearLayout portLayout, landLayout;

	//region getExtras
	String keyName;
	/**
	 * getInt leaves this at 0 when the extra is absent.
	 */
	int cityTownId;
	
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) return;
		
		keyName = savedInstanceState.getString("search_keyname");
		cityTownId = savedInstanceState.getInt("search_keyname_city_town_id");
	}
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.search_title_address));
		keyNameView.setText(keyName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//region reorder buttons
		int orientation = AppUtils.getOrientation(this);
		// INVISIBLE keeps a spacer's room in the layout while GONE drops it. Portrait keeps the
		// portrait spacer and removes the landscape one; every other orientation does the reverse.
		switch(orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			portLayout.setVisibility(View.INVISIBLE);
			landLayout.setVisibility(View.GONE);
			break;
		default:
			portLayout.setVisibility(View.GONE);
			landLayout.setVisibility(View.INVISIBLE);
			break;
		}
		//endregion
	}
	
	@Override
	public void initViews() {
		super.initViews();

		keyNameView = (TextView) findViewById(R.id.tv_keyname);
		laneNumberEdit = (EditText) findViewById(R.id.et_lane_number);
		searchButton = (Button) findViewById(R.id.btn_lane_number_search);
		keyboard = (KeyboardWidget) findViewById(R.id.lane_number_KeyboardWidget);
		
		portLayout = (LinearLayout) findViewById(R.id.port_linearlayout_space);
		landLayout = (LinearLayout) findViewById(R.id.land_linearlayout_space);
		
	}

	@Override
	public void initListeners() {

		setupEditListeners();

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String fullKeyword = getFullKeyword();
				ArrayList<NDB_RESULT> list = searchLanes(fullKeyword);

				// Zero hits also go to the list screen, so only exactly one hit skips straight to
				// the detail.
				boolean moreThanOne = (list.size() > 1);
				if (list.size() == 0 || moreThanOne) {
					openResultList(fullKeyword, keyName, list);
				} else {
					openSingleResult(list, fullKeyword);
				}
			}
		});

		// Restricts the widget to address number input.
		keyboard.setInputMethod(KeyboardWidget.InputMethod.ADDRESS_NUMBER_ONLY);
		// The StatusPanel callbacks carry keyboard actions. hide deletes one character, setText
		// inserts the pressed text, show inserts a space, dismiss opens voice input, and reset
		// does nothing.
		keyboard.setKeyboardPressedListener(new StatusPanel() {

			@Override
			public void hide() {
				EditTextHelper.pressBackspace(laneNumberEdit);
			}

			@Override
			public void setText(CharSequence text) {
				EditTextHelper.insertText(laneNumberEdit, text);
			}

			@Override
			public void show() {
				EditTextHelper.insertText(laneNumberEdit, " ");
			}

			@Override
			public void dismiss() {

				// The input switch key opens voice input, with its intro first.
				startActivity(VoiceServiceManager.createLaunchIntent(UiInfoAddressLaneAndNumberSearch.this, true));
			}

			@Override
			public void reset() {
			}
		});

	}

	void setupEditListeners() {

		laneNumberEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the field drops its focus.
				laneNumberEdit.clearFocus();
			}
		});

		laneNumberEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter hides the system keyboard and is consumed; every other key falls through
				// to the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					AppUtils.hideKeyboard(UiInfoAddressLaneAndNumberSearch.this, laneNumberEdit.getWindowToken());
					return true;
				}
				return false;
			}
		});

		laneNumberEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return handleLaneTouch(event);
			}
		});
		
		laneNumberEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Every edit refreshes the clear button and re-evaluates whether search is
				// allowed.
				KEditText.refreshClearButton(UiInfoAddressLaneAndNumberSearch.this, laneNumberEdit);

				updateSearchButton(s.toString());
			}
		}); 
	}

	@Override
	public int getLayoutId() {
		return R.layout.lane_number_search;
	}
	
	void updateSearchButton(String s) {
		
		// Reads the field's current text: empty disables the button and greys its text, and any
		// other input, for example "12", enables it in white.
		String inputText = getInputText();
		boolean showButton = !inputText.isEmpty();
		searchButton.setEnabled(showButton);
		
		int disabledColor = getResources().getColor(R.color.keyboard_disable_color);
		int textColor = (showButton) ? Color.WHITE : disabledColor;
		searchButton.setTextColor(textColor);
	}

	boolean handleLaneTouch(MotionEvent event) {

		// A touch on the clear button empties the field.
		if (KEditText.isClearButtonTouched(laneNumberEdit, event)) {
			clearInput();
		}

		// The system keyboard is hidden on every touch; returning false lets the field still
		// handle the touch.
		AppUtils.hideKeyboard(UiInfoAddressLaneAndNumberSearch.this, laneNumberEdit.getWindowToken());
		return false;
	}

	void clearInput() {
		Editable et = laneNumberEdit.getEditableText();
		et.clear();
	}

	String getInputText() {
		return laneNumberEdit.getEditableText().toString();
	}

	String getFullKeyword() {
		// The two parts are joined with no separator; for example, "abc" and "12" give "abc12".
		return keyNameView.getText().toString() + laneNumberEdit.getEditableText().toString();
	}

	void openResultList(String fullKeyword, String keyName, ArrayList<NDB_RESULT> list) {

		Intent intent = UiInfoPoiSearchList.createResultIntent(this, fullKeyword, keyName, list, false, getCityTownKey());
		startActivity(intent);
	}

	void openSingleResult(ArrayList<NDB_RESULT> listResult, String fullKeyword) {

		try {

			// Reached only with exactly one result; any exception while opening the detail is
			// printed and swallowed.
			NDB_RESULT result = listResult.get(0);
			UiInfoPoiSearch.openAddressDetail(this, result);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	ArrayList<NDB_RESULT> searchLanes(String s) {
		// The search runs synchronously on the calling thread, which is the click handler's
		// thread.
		return PoiSearch.searchNamesSyncWithLimit(s, cityTownId);
	}

	public String getCityTownKey() {
		// This city/town key comes from settings and is passed to the result list, not to the
		// search itself.
		return NaviSettings.CityFilter.getUploadInvalidAddressCityTown(this);
	}

	public static Intent newIntent(Activity context, String keyName, int cityTownId) {
		Intent intent = new Intent(context, UiInfoAddressLaneAndNumberSearch.class);
		// Keys match those read in restoreState.
		intent.putExtra("search_keyname", keyName);
		intent.putExtra("search_keyname_city_town_id", cityTownId);

		return intent;
	}
}
