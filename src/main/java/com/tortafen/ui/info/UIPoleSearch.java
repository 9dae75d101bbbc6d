/*
 * Lets the user enter a pole number of 9 to 11 characters, looks up its coordinate, and hands one
 * search result to the POI detail screen. The number is kept in strPoleNum across visits: the
 * keyboard screen writes it through a listener, onEnter shows it as the input button's label, and
 * clearCache empties it. The search button checks the length again and asks LifeInfoNtvEngine for
 * the position of the upper-cased number. It then either shows a not-found dialog or fills a
 * POIInfo and SPOIData pair for UIPOIInfo before switching to that layout.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.LifeInfoNtvEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;

public class UIPoleSearch extends UIControl {
	private static final String TAG = "UIPoleSearch";

	/**
	 * Last entered pole number; it starts empty and keeps its value between visits until
	 * clearCache runs.
	 */
	private String strPoleNum = "";

	private CompositeButton btnInputPoleNum, btnBeginSearch;

	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnInputPoleNum = (CompositeButton) view.findViewById(R.id.info_pole_search_btn_input);
		btnBeginSearch = (CompositeButton) view.findViewById(R.id.info_pole_search_btn_search);

		btnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});

		btnInputPoleNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard controller, including its result listener, is fully set up before
				// its layout is shown, so it opens with the current number and the same 9 to 11
				// bounds that the search check uses.
				UIKeyboardInput ctrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);

				ctrl.setTitleString(activity.getString(R.string.info_pole_search_input_hint));
				ctrl.setText(strPoleNum);
				ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
				ctrl.setInputCondition(9, 11);
				ctrl.setSupportedInputs(UIKeyboardInput.INPUT_MODE_ENGLISH);
				ctrl.setSaveKeyboardInputMode(false);
				ctrl.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);

				ctrl.setKeyboardInputListener(new KeyboardInputListener()
				{
					@Override
					public void OnInputDone(CharSequence str)
					{
						// Only stores the text; the button label is refreshed by onEnter when this
						// screen is shown again.
						strPoleNum = str.toString();
					}
				});

				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});

		btnBeginSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, an 8-character entry gets the wrong-input toast and no lookup is
				// made.
				if((strPoleNum == null) || (strPoleNum.length() < 9) || (strPoleNum.length() > 11))
				{
					Toast.makeText(activity, R.string.info_pole_search_wrong_input, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The lookup uses the upper-cased number, so lowercase input finds the same
					// pole.
					final Coordinate coordinate = LifeInfoNtvEngine.GetLocationByPolesID(strPoleNum.toUpperCase());

					//检索不到符合之电线杆号码
					if(coordinate == null)
					{
						UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_BACK);

						dialog.setMessageTitle(activity.getString(R.string.info_pole_search_title));
						dialog.setMessageBody(activity.getString(R.string.route_list_notfound));

						dialog.show();
					}
					else
					{
						// Double-brace initialisers create anonymous subclasses whose instance
						// blocks set the fields; the city or town name is resolved from the found
						// coordinate.
						POIInfo poiInfo = new POIInfo()
						{{
							poiTitle = activity.getString(R.string.detailed_info);
							poiType = 10;
							poiIcon = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.icon_small_search_off);
							subBranch = KwnEngine.GetCityTownNameFromPosition(coordinate.Lon, coordinate.Lat);
							returnType = 0;
						}};

						// The detail screen gets one entry named after the upper-cased pole
						// number, with empty text fields and the found latitude and longitude.
						final SPOIData spoiData = new SPOIData()
						{{
							Name = strPoleNum.toUpperCase();
							SubBranch = new String("");
							address = new String("");
							tel = new String("");
							price = new String("");
							SPOI_NO = 1;
							Lat = coordinate.Lat;
							Lon = coordinate.Lon;
						}};

						// Both objects are handed over before the view switch so the detail screen
						// has them when it is shown.
						UIPOIInfo ctrl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);

						ctrl.setPOIInfo(poiInfo);
						ctrl.setSPOIData(spoiData);

						SceneManager.setUIView(R.layout.info_poi_info);

					}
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

		if((strPoleNum == null) || (strPoleNum.length() <= 0))
		{
			btnInputPoleNum.setLabelString(activity.getString(R.string.info_pole_search_input));
		}
		else
		{
			btnInputPoleNum.setLabelString(strPoleNum);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	public void clearCache() {
		strPoleNum = "";
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bRet = true;

		// Back replays the click of the back button when that button is visible and enabled, so
		// both paths leave the same way. The key is reported as handled even when the button is
		// hidden or disabled; other keys go to the base class.
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				CompositeButton btnBackButton = (CompositeButton)view.findViewById(R.id.btn_back);

				if((btnBackButton.isShown()) && (!btnBackButton.isDisabled()))
				{
					OnClickListener ClickListener = btnBackButton.getOnClickListener();

					if(ClickListener != null)
					{
						ClickListener.onClick(btnBackButton);
					}
				}

				break;
			}

			default:
			{
				bRet = super.onKeyPressed(keyCode, event);
			}
		}

		return bRet;
	}
}
