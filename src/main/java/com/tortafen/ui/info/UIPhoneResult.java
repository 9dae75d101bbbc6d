/*
 * Screen shown when a phone-number lookup finds no business; it displays the searched number with
 * a no-data message. Its back and requery buttons reopen the shared phone keyboard, and the
 * listener installed there runs the lookup and picks the next screen. One match goes to the POI
 * info screen, after checkPOIInfo fills the reused mPOIInfo. Several matches go to the result
 * list, and none comes back here after setPhoneNum. The hardware back key replays the back
 * button's listener, and setReturnType feeds mReturnType into checkPOIInfo.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class UIPhoneResult extends UIControl {
	
	private static final String TAG = "UIPhoneResult";
	/**
	 * Reference to this instance, so the anonymous keyboard listeners can call setPhoneNum on it.
	 */
	private UIPhoneResult phoneResultControl;
	private UIPhoneSearchSMS phoneSearchSMSControl;
		
	/**
	 * -1 means unset; checkPOIInfo then leaves mPOIInfo.returnType unchanged.
	 */
	private int mReturnType = -1;
	
	private String mPhoneNum;
	/**
	 * Single POIInfo handed to the info screen on every match; poiType, poiDetailInfoType,
	 * poiTitle, subBranch and poiIcon are overwritten per lookup, but returnType keeps its earlier
	 * value unless reassigned.
	 */
	private POIInfo mPOIInfo;
	
	protected void init() {
		
		Log.v( TAG, " init " );
		
		phoneSearchSMSControl = (UIPhoneSearchSMS) SceneManager.getController( R.layout.info_phone_search_sms );
		
		mPOIInfo = new POIInfo();
		
		phoneResultControl = (UIPhoneResult)this;
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);
		
		btnHome.setOnClickListener( new OnClickListener(){
			public void onClick(View view) {
				SceneManager.setUIView( R.layout.home );
			}
		});
		
		btnBack.setOnClickListener( new OnClickListener(){
			public void onClick(View view) {
				
				Log.v( TAG, " btnBack.setOnClickListener " );
				
				// The keyboard controller is shared, so title, text, listener and previous screen
				// are all reset here before it is shown.
				final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController( R.layout.keyboard_input );
				control.setInputType( InputType.TYPE_CLASS_PHONE );
				control.setInputCondition( 7, 15 );
				control.setNumericDisableKeys( ".-" );
				control.setTitleString( activity.getResources().getString( R.string.info_phone_input_number) );
				control.setText( mPhoneNum );
				control.setPrevious(R.layout.info_main);
				control.setKeyboardInputListener( new UIKeyboardInput.KeyboardInputListener() {
					public void OnInputDone(CharSequence text) {
						
						// An empty confirmation does nothing and leaves the keyboard screen in
						// place.
						if( text.length() != 0 ) {
							
							control.EnableConfirmToPrevious ( false );
							
							mPhoneNum = text.toString();
							KwnBranch poiPPDATA = new KwnBranch();
							
							Log.v( TAG, "PPDATA poiPPDATA = new PPDATA(); -> findtel2poi (1)" ); 
							
							if( poiPPDATA != null ) {
								// The engine is initialised and its branch list cleared before
								// searching, so results from a previous search are not read back.
								KwnEngine.engineInit();	
								KwnEngine.poiClearBranches();
								
								
								Log.v( TAG, "用電話號碼找商家 01" );
								KwnEngine.poiFindBranchesByPhone( mPhoneNum );
								
								// Only the first branch is used on this path, even if the phone
								// number matched several.
								poiPPDATA = KwnEngine.poiGetNthBranch( 0 );
							}
							
							UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController( R.layout.info_poi_info );
							
							// A null first branch means no match, so this screen is shown again
							// with the new number.
							if( poiPPDATA != null ) {
								checkPOIInfo( poiPPDATA );
								
								mPOIInfoControl.setKwnBranchData( poiPPDATA, mPOIInfo );
								
								SceneManager.setUIView(R.layout.info_poi_info);
							} else {
								phoneResultControl.setPhoneNum(mPhoneNum);							
								SceneManager.setUIView( R.layout.info_phone_result );
							}
						}
					}
				});
				
				// Confirm-to-previous is disabled both here and again inside the listener after a
				// non-empty input.
				control.EnableConfirmToPrevious ( false );
				SceneManager.setUIView( R.layout.keyboard_input );
				control.setPrevious(R.layout.info_main);					
			}
			   
		});
		
		btnRequery.setOnClickListener( new OnClickListener(){
			public void onClick(View view) {
				
				Log.v( TAG, " btnRequery.setOnClickListener " );
				
				final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController( R.layout.keyboard_input );
				control.setInputType( InputType.TYPE_CLASS_PHONE );
				control.setInputCondition( 7, 15 );
				control.setNumericDisableKeys( ".-" );
				control.setTitleString( activity.getResources().getString( R.string.info_phone_input_number ) );
				control.setKeyboardInputListener( new UIKeyboardInput.KeyboardInputListener() {
					public void OnInputDone(CharSequence text) {
						
						if( text.length() != 0 ) {
							
							control.EnableConfirmToPrevious ( false );
							
							mPhoneNum = text.toString();
							
							Log.v( TAG, "用電話號碼找商家 02" );
							
							// Unlike the back path, this lookup returns every matching branch at
							// once, so the match count can choose the next screen.
							KwnBranch[] poiPPDATA = KwnEngine.GetPOIBranchByPhoneAtOnce( mPhoneNum );
							
							Log.v( TAG, "PPDATA poiPPDATA = new PPDATA(); -> findtel2poi (2)" );
							
							UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController( R.layout.info_poi_info );
																		
							if( poiPPDATA.length > 0 ) {
								if ( poiPPDATA.length == 1 ) {
									
									checkPOIInfo( poiPPDATA[0] );
									// Set after checkPOIInfo, so 7 replaces any value copied there
									// from mReturnType.
									mPOIInfo.returnType = 7;
									
									mPOIInfoControl.setKwnBranchData( poiPPDATA[0], mPOIInfo );
									
									SceneManager.setUIView( R.layout.info_poi_info );
								} else {
									
									Log.v( TAG, " 多筆POI " );
									
									UIPhoneResultList ctrl = 
										(UIPhoneResultList) SceneManager.getController( R.layout.info_phone_result_list );
									ctrl.setKwnBranchData( poiPPDATA );
									// Marks the list for refresh so it rebuilds from the new array
									// when shown.
									ctrl.needRefresh();
									SceneManager.setUIView( R.layout.info_phone_result_list );
								}
							} else {
								phoneResultControl.setPhoneNum(mPhoneNum);							
								SceneManager.setUIView( R.layout.info_phone_result );
							}
						}
					}
				});
				
				control.EnableConfirmToPrevious ( false );
				SceneManager.setUIView( R.layout.keyboard_input );
				control.setPrevious(R.layout.info_main);	
			}
		});					

	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		TextView tvAddrInfo = (TextView)view.findViewById(R.id.label_phone_info);		
		// Built on each entry from mPhoneNum, so setPhoneNum must run before this screen is shown;
		// a null number would appear as the quoted text null.
		tvAddrInfo.setText( "\"" + mPhoneNum + "\"" + activity.getResources().getString( R.string.info_no_data_searched ) );
	}
		
	protected void onExit() {
		super.onExit();
	}
	
	public void setPhoneNum(String phoneNum) {
		this.mPhoneNum = phoneNum;		
	}
	
	/**
	 * Classifies the branch as movie, parking or general POI and then builds a category path from
	 * the two data files. For example, category 12345 pads to 012345. Its first two digits, 01,
	 * pick the main name, and its first four, 0123, are used for the parking check and the sub
	 * name. This could give a subBranch such as Food>Noodles. If only the sub name matches, the
	 * result starts with the separator, as in >Noodles.
	 */
	private void checkPOIInfo( KwnBranch poiPPDATA ) {
		
        // The movie check is given the unpadded category string, unlike the padded prefixes below.
        boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter( activity, Integer.toString(poiPPDATA.category) );
        String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID( activity );
        
        if( bMoiveCategory ) {
                mPOIInfo.poiType =  2;
                mPOIInfo.poiDetailInfoType =  2;
                mPOIInfo.poiTitle = activity.getResources().getString(R.string.theater_poi_title);
        } else if( String.format(Locale.US, "%06d", poiPPDATA.category).substring(0,4).compareTo(CATEID_PARKING) == 0 ) {
        	Log.v( TAG, " Integer.toString(poiPPDATA.category)).substring(0,4)).compareTo(CATEID_PARKING 看一下有沒有需要補0 " );
                mPOIInfo.poiType = 1;
                mPOIInfo.poiDetailInfoType = 1;
                mPOIInfo.poiTitle = activity.getResources().getString(R.string.parking_poi_title);
        } else {
			mPOIInfo.poiType =  4;
			mPOIInfo.poiDetailInfoType =  5;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.info_poi_info);
		}
        
        // 記住目前的 returnType
        if (mReturnType != -1)
        	mPOIInfo.returnType = mReturnType;
        
        // 主分類名稱 (分類代碼前兩碼)
        mPOIInfo.subBranch = "";
        try {
			// Each line of the BIG5 file is "code name" split on single spaces. The first line
			// whose code equals the first two digits of the category wins. With no file or no
			// match, subBranch stays empty.
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory"; 
			File f = new File(fileName);
			if (f.exists())	
			{
				// Files are read as BIG5; closing the BufferedReader in finally also closes the
				// wrapped stream.
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				try {
				String line = null;
				while((line = reader.readLine()) != null) {
					String[] category = line.split(" ");
					if (String.format(Locale.US, "%06d", poiPPDATA.category).substring(0,2).compareTo(category[0]) == 0) 
					{
						mPOIInfo.subBranch = category[1];
						break;
					}
				}
				} finally {
					reader.close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}			
		
		// 子分類名稱 (分類代碼前四碼)
        try {
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Category"; 
			File f = new File(fileName);
			if (f.exists())	
			{
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				try {
				String line = null;
				while((line = reader.readLine()) != null) {
					String[] category = line.split(" ");
					if (String.format(Locale.US, "%06d", poiPPDATA.category).substring(0,4).compareTo(category[0]) == 0) 
					{
						// Appended to the main name with a greater-than sign as separator.
						mPOIInfo.subBranch = mPOIInfo.subBranch + ">" + category[1];
						break;
					}
				}
				} finally {
					reader.close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}				

        
        // The icon is looked up with the unpadded category code.
        mPOIInfo.poiIcon = KwnEngine.getEngineBmp( Integer.toString( poiPPDATA.category ) );
	}	

	public void setReturnType(int type) {
		
        mReturnType = type;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			// The listener runs only when the back button is visible and enabled. The key still
			// counts as handled either way, so it never reaches the parent handler.
			if (btnBack.isShown() && !btnBack.isDisabled()) {			
				OnClickListener ClickListener =btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);		
				}
			}
			handled = true;
			break;

		default:
			handled = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return handled;
	}

}
