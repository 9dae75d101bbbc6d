/*
 * Screen controller that lets the user enter a position in one of three forms, chosen by a text
 * selector: decimal degrees, degrees/minutes/seconds, or TWD67 X/Y. Each field button opens the
 * shared keyboard input scene, and the typed text is written back to the button and to mBackStr,
 * which init uses to restore the fields. When Start is pressed, CheckInput parses the visible form
 * into a Coordinate in millionths of a degree and, after an edit, rewrites the other two forms to
 * match. A coordinate strictly inside the map rectangle from NaviEngine opens the POI detail scene
 * with a built POIInfo and SPOIData; otherwise a message dialog is shown.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.tortafen.R;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.LifeInfoNtvEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UILocationSearch extends UIControl {

	private static final String TAG = "UILocationSearch";
	
	/**
	 * Selected input form: 0 decimal degrees, 1 degrees/minutes/seconds, 2 TWD67 X/Y. It picks
	 * which group is visible and which branch CheckInput parses.
	 */
	private int mSelectorIndex = 0;
	
	//views
	private TextSelector selectorSystem;
	private LinearLayout mGroup1;
	private TableLayout mGroup2;
	private LinearLayout mGroup3;
    private CompositeButton btnBack;
    private CompositeButton btnHome;
    private Button btnStart;
    
    private Button btnLocEdeg;
    private Button btnLocEmin;
    private Button btnLocEsec;
    private Button btnLocWdeg;
    private Button btnLocWmin;
    private Button btnLocWsec;
    private Button btnLocLongtude;
    private Button btnLocLatitude;
    private Button btnLocX;
    private Button btnLocY;
    
    /**
     * Placeholder text for a blank field; checkNotNumber treats a button showing exactly this
     * single space as empty.
     */
    private final String emptyString = " ";
    /**
     * Saved field texts by index: 0-2 feed longitude degrees, minutes and seconds in CheckInput,
     * 3-5 the latitude ones, 6-7 decimal longitude and latitude, 8-9 X and Y. The indexes match
     * the last argument passed to ShowInputDlg.
     */
    private String [] mBackStr;
    private String mDisplayName = "";
    /**
     * Result of the last CheckInput in millionths of a degree, or null when the visible form was
     * blank, unparsable or over its limits.
     */
    private Coordinate mLocation = null;
    /**
     * Set when a keyboard edit lands; CheckInput uses it to resync the other forms once, then
     * clears it.
     */
    private boolean mIsModified = false;
    /**
     * Target of the pending keyboard edit; ShowInputDlg sets both fields before opening the
     * keyboard so the listener writes to the right button and mBackStr slot.
     */
    private Button mCurrentBtn;
	private int mCurrentBtnIndex;
	
	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void init() {
		// Views must be found before listeners or texts are set, since every later step
		// dereferences these fields.
		findViews();
		setAllListener();
		// On a repeated init the saved texts are put back; a null slot becomes the placeholder so
		// the field still reads as empty.
		if(mBackStr != null)
		{
			btnLocEdeg.setText(mBackStr[0] == null ? emptyString : mBackStr[0]);
			btnLocEmin.setText(mBackStr[1] == null ? emptyString : mBackStr[1]);
			btnLocEsec.setText(mBackStr[2] == null ? emptyString : mBackStr[2]);
			btnLocWdeg.setText(mBackStr[3] == null ? emptyString : mBackStr[3]);
			btnLocWmin.setText(mBackStr[4] == null ? emptyString : mBackStr[4]);
			btnLocWsec.setText(mBackStr[5] == null ? emptyString : mBackStr[5]);
			btnLocLongtude.setText(mBackStr[6] == null ? emptyString : mBackStr[6]);
			btnLocLatitude.setText(mBackStr[7] == null ? emptyString : mBackStr[7]);
			btnLocX.setText(mBackStr[8] == null ? emptyString : mBackStr[8]);
			btnLocY.setText(mBackStr[9] == null ? emptyString : mBackStr[9]);
		}
		else
		{
			// First entry: ten slots, all null, one per field index.
			mBackStr = new String[10];
		}
		

		
		 //UI adjustment
        LinearLayout mFoote=(LinearLayout)view.findViewById(R.id.location_footer);        
		// The footer is sized to the bottom tile's pixel height; the bitmap is decoded only to
		// read that height and is recycled right away.
		Bitmap iPoi = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bottom_tile);
        int height = iPoi.getHeight();
        iPoi.recycle();
        mFoote.getLayoutParams().height= height;	
	}

	private void findViews() {
		
		selectorSystem = (TextSelector)view.findViewById(R.id.location_search_system_selector);
		
		mGroup1 = (LinearLayout)view.findViewById(R.id.location_search_group1);
		mGroup2 = (TableLayout)view.findViewById(R.id.location_search_group2);
		mGroup3 = (LinearLayout)view.findViewById(R.id.location_search_group3);
		
        btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        btnStart = (Button) view.findViewById(R.id.location_search_btn_start);
        
        btnLocEdeg = (Button)view.findViewById(R.id.location_search_btn_edeg);
        btnLocEmin = (Button)view.findViewById(R.id.location_search_btn_emin);
        btnLocEsec = (Button)view.findViewById(R.id.location_search_btn_esec);
        btnLocWdeg = (Button)view.findViewById(R.id.location_search_btn_wdeg);
        btnLocWmin = (Button)view.findViewById(R.id.location_search_btn_wmin);
        btnLocWsec = (Button)view.findViewById(R.id.location_search_btn_wsec);
        
        btnLocLongtude = (Button)view.findViewById(R.id.location_search_btn_longitude);
        btnLocLatitude = (Button)view.findViewById(R.id.location_search_btn_latitude);
        
        btnLocX = (Button)view.findViewById(R.id.location_search_group3_btn_x);
        btnLocY = (Button)view.findViewById(R.id.location_search_group3_btn_y);
        
        //selectorSystem
        if (mSelectorIndex != selectorSystem.getCurrentIndex()) {
        	// Reached only when the stored index differs from the selector's, so a selection kept
        	// from earlier is re-applied: the selector text is set and only the matching group is
        	// shown, as in OnTextContentChanged.
        	selectorSystem.setTextContent(mSelectorIndex);
        	mGroup1.setVisibility(View.GONE);
        	mGroup2.setVisibility(View.GONE);
        	mGroup3.setVisibility(View.GONE);
        	switch (mSelectorIndex) {
        		case 0:
        			mGroup1.setVisibility(View.VISIBLE);
        			break;
        		case 1:
        			mGroup2.setVisibility(View.VISIBLE);
        			break;
        		case 2:
        			mGroup3.setVisibility(View.VISIBLE);
        			break;        		
        	}        	
        }
	}
	
	private void setAllListener() {
		Log.v(TAG," setAllListener ");
		selectorSystem.setTextSelectorEventListener(selectorClick);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		// The touch listener only swaps the pressed background and returns false, so the click
		// listener still fires.
		btnStart.setOnTouchListener(btnOnTouchListener);
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// CheckInput fills mDisplayName and mLocation; they are copied into final locals
				// so the anonymous initializer blocks below can read them.
				CheckInput();
				final String strDisplayName = mDisplayName;
				final Coordinate coordinate = mLocation;
				
				Log.v(TAG," strDisplayName= " + strDisplayName);
				if (coordinate != null)
				{				
					Log.v(TAG," coordinate.Lon= " + coordinate.Lon);
					Log.v(TAG," coordinate.Lat= " + coordinate.Lat);
					
					MyLocation[] Rect = NaviEngine.GetMapRect();
					// Coordinate holds millionths of a degree, so each part is divided by 1e6
					// before comparing, e.g. Lon 121500000 becomes 121.5. Rect[0] and Rect[1] act
					// as lower and upper bounds, and the point must lie strictly between them.
					if (((double)coordinate.Lon/1e6 > Rect[0].lon) && ((double)coordinate.Lon/1e6 < Rect[1].lon) && ((double)coordinate.Lat/1e6 > Rect[0].lat) && ((double)coordinate.Lat/1e6 < Rect[1].lat))
					{
						POIInfo poiInfo = new POIInfo() {
							{                                    				
								poiTitle = activity.getString(R.string.detailed_info);
								poiType = 10;
								poiIcon = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.icon_small_search_off);
								try {
									subBranch = KwnEngine.GetCityTownNameFromPosition(
																						   coordinate.Lon,
																						   coordinate.Lat);
									// A lone comma from the lookup is cleared to an empty branch;
									// a failing lookup is only logged and leaves subBranch as it
									// was.
									if (subBranch.equals(",") == true)
										subBranch = "";
								} catch (Exception e) {
									e.printStackTrace();
								}
																							
								returnType = 0;
							}};
							
							SPOIData spoiData = new SPOIData() {
								{                                    				
									Name = strDisplayName;
									SubBranch = new String("");
									address = new String("");
									tel = new String("");
									price = new String("");
									SPOI_NO = 1;
									Lat = coordinate.Lat;
									Lon = coordinate.Lon;
																								
								}
						};
						// The detail controller gets both objects before its scene is shown.
						UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
						ctrl.setPOIInfo(poiInfo);
						ctrl.setSPOIData(spoiData);
						SceneManager.setUIView(R.layout.info_poi_info);
					}
					else
					{		                
			            // A parsed point outside the map area gets the not-found message.
			            UIMessage dialog_notFound = new UIMessage(activity , UIMessage.DIALOG_BACK);
						
						dialog_notFound.setMessageTitle(activity.getString(R.string.info_location_search_title));
						dialog_notFound.setMessageBody(activity.getString(R.string.info_location_search_notfound));
						dialog_notFound.show();
					}
				
				}
				else {
					
		            // No coordinate at all, from blank, unparsable or over-limit fields, gets a
		            // different message.
		            UIMessage dialog_notFound = new UIMessage(activity , UIMessage.DIALOG_BACK);
					
					dialog_notFound.setMessageTitle(activity.getString(R.string.info_location_search_title));
					dialog_notFound.setMessageBody(activity.getString(R.string.route_list_notfound));
					dialog_notFound.show();
				}
				
				
				
			}
		});
		
		// Each field passes the keys to disable, an input condition and its mBackStr index.
		// Degree, minute, X and Y fields disable both '.' and '-', so they take whole numbers;
		// seconds and the decimal fields disable only '-'.
		btnLocEdeg.setOnTouchListener(btnOnTouchListener);
		btnLocEdeg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocEdeg, ".-",1,0);
			}
		});
		
		btnLocEmin.setOnTouchListener(btnOnTouchListener);
		btnLocEmin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocEmin, ".-",1,1);
			}
		});
		
		btnLocEsec.setOnTouchListener(btnOnTouchListener);
		btnLocEsec.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocEsec, "-",1,2);
			}
		});
		
		btnLocWdeg.setOnTouchListener(btnOnTouchListener);
		btnLocWdeg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocWdeg, ".-",1,3);
			}
		});
		
		btnLocWmin.setOnTouchListener(btnOnTouchListener);
		btnLocWmin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocWmin, ".-",1,4);
			}
		});
		
		btnLocWsec.setOnTouchListener(btnOnTouchListener);
		btnLocWsec.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocWsec, "-",1,5);
			}
		});
		
		btnLocLongtude.setOnTouchListener(btnOnTouchListener);
		btnLocLongtude.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocLongtude, "-",5,6);
			}
		});
		
		btnLocLatitude.setOnTouchListener(btnOnTouchListener);
		btnLocLatitude.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocLatitude, "-",4,7);
			}
		});
		
		btnLocX.setOnTouchListener(btnOnTouchListener);
		btnLocX.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocX, ".-",5,8);
			}
		});

		btnLocY.setOnTouchListener(btnOnTouchListener);
		btnLocY.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowInputDlg(btnLocY, ".-",5,9);
			}
		});
		
		

	}
	
	private void ShowInputDlg(Button sender ,String disableKeys,int inputCondition,int index)
	{
		if (sender.getText().toString().equals(emptyString))
		{
		}
		UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		// The keyboard is configured and seeded with the button's current text before switching to
		// its scene.
		control.setInputCondition(inputCondition,0);
		control.setInputType(3);
		control.setNumericDisableKeys(disableKeys);
		control.setTitleString(activity.getString(R.string.info_location_search_input_hint));
		control.setText(sender.getText());
		mCurrentBtn = sender;
		mCurrentBtnIndex = index;
		// The listener reads mCurrentBtn and mCurrentBtnIndex when input finishes, so a later
		// ShowInputDlg call retargets it. Empty input is ignored and the old text stays; otherwise
		// the trimmed text goes to the button and mBackStr and marks the form modified.
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
			public void OnInputDone(CharSequence str) {		
				if(str.length() != 0) 
				{
					mCurrentBtn.setText(str.toString().trim());
					mBackStr[mCurrentBtnIndex] = str.toString().trim();
					mIsModified = true;

				}
			}
		});
		SceneManager.setUIView(R.layout.keyboard_input);
	}
	
	/**
	 * Parses the form chosen by mSelectorIndex into mLocation and mDisplayName; a blank field, a
	 * parse failure or a value over the limit leaves location null. Limits are checked only from
	 * above: longitude over 180 or latitude over 90.
	 */
	private void CheckInput()
	{
		int position = mSelectorIndex;
		String Name = "";
		Coordinate location = null;
		double fLon = 0.0;
		double fLat = 0.0;
		int Lon = 0;
		int Lat = 0;
		int X = 0;
		int Y = 0;
		
		switch (position) {
			case 0: // decimal degrees
				if ((checkNotNumber(btnLocLongtude) == false) && (checkNotNumber(btnLocLatitude) == false)) {
					try
					{
						fLon = Double.parseDouble(btnLocLongtude.getText().toString().trim());
						fLat = Double.parseDouble(btnLocLatitude.getText().toString().trim());
						if ((fLon > 180))
						{
						
						}
						else if ((fLat > 90))
						{
						
						}
						else
						{
							// Scaled to millionths of a degree and truncated toward zero: 121.5
							// becomes 121500000.
							Lon = (int)(fLon * 1e6);
							Lat = (int)(fLat * 1e6);
							location = new Coordinate(Lon,Lat);
							Name = btnLocLongtude.getText() + "°" + "," + btnLocLatitude.getText() + "°";
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case 1: // degrees, minutes, seconds
				if ((checkNotNumber(btnLocEdeg) == false) && (checkNotNumber(btnLocEmin) == false) && (checkNotNumber(btnLocEsec) == false) && (checkNotNumber(btnLocWdeg) == false) && (checkNotNumber(btnLocWmin) == false) && (checkNotNumber(btnLocWsec) == false)) {
					
					try
					{
						fLon = Double.parseDouble(btnLocEdeg.getText().toString().trim());
						// Minutes and seconds are folded in as 1/60 and 1/3600 of a degree: 121,
						// 30 and 36 give 121 + 0.5 + 0.01 = 121.51.
						fLon += (Double.parseDouble(btnLocEmin.getText().toString().trim()))/60;
						fLon += (Double.parseDouble(btnLocEsec.getText().toString().trim()))/3600;
						fLat = Double.parseDouble(btnLocWdeg.getText().toString().trim());
						fLat += (Double.parseDouble(btnLocWmin.getText().toString().trim()))/60;
						fLat += (Double.parseDouble(btnLocWsec.getText().toString().trim()))/3600;					
						if ((fLon > 180))
						{
						
						}
						else if ((fLat > 90))
						{
						
						}
						else
						{
							Lon = (int)(fLon * 1e6);
							Lat = (int)(fLat * 1e6);
							location = new Coordinate(Lon,Lat);
							Name = btnLocEdeg.getText() + "°" + btnLocEmin.getText() + "'" + btnLocEsec.getText() + "\"" + "," + btnLocWdeg.getText() + "°" + btnLocWmin.getText() + "'" + btnLocWsec.getText() + "\"";
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case 2: // TWD67 X/Y
				if ((checkNotNumber(btnLocX) == false) && (checkNotNumber(btnLocY) == false)) {				
					try
					{
						// X and Y must be whole numbers; text with a decimal point makes
						// Integer.parseInt throw NumberFormatException, which is caught and leaves
						// location null.
						X = Integer.parseInt(btnLocX.getText().toString().trim());
						Y = Integer.parseInt(btnLocY.getText().toString().trim());
						location = LifeInfoNtvEngine.TWD67to97(X, Y);
						// The converted result is in millionths of a degree, so the limits are 180
						// and 90 scaled by 1e6. fLon and fLat are derived back from it for the
						// resync below.
						if ((location.Lon > 180000000) || (location.Lat > 90000000))
						{
							location = null;
						}
						else
						{
							Name = btnLocX.getText() + "," + btnLocY.getText();
							fLon = (double)location.Lon/1e6;
							fLat = (double)location.Lat/1e6;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
		mDisplayName = Name;
		mLocation = location;
		// Only after a keyboard edit are the two forms not being parsed rewritten from fLon and
		// fLat, both on screen and in mBackStr. The flag is cleared even when location is null, so
		// that edit no longer triggers a resync.
		if (mIsModified)
		{
			//Update other value
			if (location != null) {
				if (position != 0) // decimal degrees
				{
					btnLocLongtude.setText(mBackStr[6] = String.valueOf(fLon));
					btnLocLatitude.setText(mBackStr[7] = String.valueOf(fLat));
				}
				if (position != 1) // degrees, minutes, seconds
				{
					double tmpLon = fLon;
					double tmpLat = fLat;
					// Degrees and minutes are the truncated integer parts and seconds keep the
					// fraction: 121.51 gives 121, then 0.51 * 60 = 30.6 gives 30, then 0.6 * 60 =
					// 36, though floating point may show a nearby value.
					int iTmp = (int)tmpLon;
					btnLocEdeg.setText(mBackStr[0] = String.valueOf(iTmp));
					tmpLon = (tmpLon - iTmp) * 60; 
					iTmp = (int)tmpLon;
					btnLocEmin.setText(mBackStr[1] = String.valueOf(iTmp));
					tmpLon = (tmpLon - iTmp) * 60; 
					btnLocEsec.setText(mBackStr[2] = String.valueOf(tmpLon));
					
					iTmp = (int)tmpLat;
					btnLocWdeg.setText(mBackStr[3] = String.valueOf(iTmp));
					tmpLat = (tmpLat - iTmp) * 60; 
					iTmp = (int)tmpLat;
					btnLocWmin.setText(mBackStr[4] = String.valueOf(iTmp));
					tmpLat = (tmpLat - iTmp) * 60; 
					btnLocWsec.setText(mBackStr[5] = String.valueOf(tmpLat));
				}
				if (position != 2) // TWD67 X/Y
				{
					// X and Y come from the native conversion and are shown from its Lon and Lat
					// fields.
					Coordinate TM67 = LifeInfoNtvEngine.LatLon2TM67(fLon, fLat);
					btnLocX.setText(mBackStr[8] = String.valueOf(TM67.Lon));
					btnLocY.setText(mBackStr[9] = String.valueOf(TM67.Lat));
				}
			
			}
			mIsModified = false;
		}
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();

	}

	private boolean checkNotNumber(Button btn)
	{
		// True only for the single-space placeholder; any other text, even non-numeric, counts as
		// a number and is left for the parser to reject.
		return ((btn.getText().toString().equals(emptyString)) && (btn.getText().length() <= 1));
	}


	@Override
	protected void onExit() {

		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back is always consumed; it runs the back button's click handler only when that button
		// is shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

			if ((btnBack.isShown() == true) && (btnBack.isDisabled() == false)) {

				View.OnClickListener ClickListener = btnBack.getOnClickListener();

				if (ClickListener != null) {

					ClickListener.onClick(btnBack);
				}
			}

			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}

	/**
	 * Shared by Start and every field button: pressing shows button_on, and release or cancel
	 * restores button_off.
	 */
	View.OnTouchListener btnOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				v.setBackgroundResource(R.drawable.button_on);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				v.setBackgroundResource(R.drawable.button_off);
				break;

			default:
				break;
			}

			v.invalidate();
			return false;
		}
	};
	
	private TextSelector.TextSelectorEventListener selectorClick = new TextSelector.TextSelectorEventListener() {
		
		public void onTextLeftClick() {
		}
		
		public void onTextRightClick() {
		}
		
		// Remembers the choice so findViews can restore it and CheckInput parses the matching
		// form, then shows only that form's group.
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) 
		{
			mSelectorIndex = index;
			
			mGroup1.setVisibility(View.GONE);
        	mGroup2.setVisibility(View.GONE);
        	mGroup3.setVisibility(View.GONE);
			switch (index) 
			{
				case 0:
        			mGroup1.setVisibility(View.VISIBLE);
        			break;
        		case 1:
        			mGroup2.setVisibility(View.VISIBLE);
        			break;
        		case 2:
        			mGroup3.setVisibility(View.VISIBLE);
        			break;   
			}
		}
		
	};
}
