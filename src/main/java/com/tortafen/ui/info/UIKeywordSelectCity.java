/*
 * Lets the user pick a city from a list, then type a keyword and search for points of interest in
 * that city. Clicking a row configures the shared keyboard controller, attaches a one-shot
 * listener and switches to the keyboard view. On input, the search runs on a worker thread behind
 * a progress dialog. The results go to the keyword-list controller, and the UI thread then opens
 * either the single result or the list view.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIKeywordSelectCity extends UIControl{
	
	/**
	 * Passed to KwnEngine.GetPoiFindBranches as its limit argument.
	 */
	private static final int MAX_RESULT_LIMIT = 70;
	private static final int RESULT_SORT_CONDITION = 3;
	private static final String DEFAULT_POI_CLASS = "";   
	private static final String TAG = "UIKeywordSelectCity";
	
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private ListBox mList;
	/**
	 * The same list instance is passed to initListData and refreshListData, so mList always shows
	 * what this holds.
	 */
	private ArrayList<ListItem> cityList;

	@Override
	protected void init() {
		cityList = new ArrayList<ListItem>();
		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mList = (ListBox)view.findViewById(R.id.info_kw_select_city_list);
	
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
						
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});


		mList.initListData(cityList);			

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				final ListItem item = (ListItem)parent.getItemAtPosition(index);
				
				// The keyboard controller is shared, so every setting is reapplied on each click
				// rather than once in init.
				final UIKeyboardInput kbCtrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
				kbCtrl.setTitleString(activity.getResources().getString(R.string.info_kw_input_title));
				kbCtrl.setInputType(InputType.TYPE_CLASS_TEXT);
				kbCtrl.setInputCondition(1, 0);
				kbCtrl.setSupportedInputs(15);
				kbCtrl.setSaveKeyboardInputMode(true);
				kbCtrl.setActiveInputType(SettingsManager.getKeyboardInputMode());
				kbCtrl.setQuickSpellParams(1);
				kbCtrl.EnableConfirmToPrevious(false);
				
				kbCtrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener()
				{									
					public void OnInputDone(CharSequence input) {
						// The listener is removed as soon as input arrives, so later keyboard use
						// does not rerun this search for an old item.
						kbCtrl.EnableConfirmToPrevious(false);
						kbCtrl.setKeyboardInputListener(null);
						
						// Empty input stops here, with no search, no dialog and no view change.
						if(input.length() == 0)
							return;
						final String keyword = input.toString().toUpperCase();
						// The row tag scaled by 100; for example, tag 12 gives city code 1200. The
						// same code goes to the search and to the list controller.
						final int ctcode = (int)item.getTag() * 100;
						final UIKeywordList kwListCtrl = (UIKeywordList)SceneManager.getController(R.layout.info_kw_list);
						final String strTitle = activity.getResources().getString(R.string.info_query);
						final String strMsg = activity.getResources().getString(R.string.info_kw_querying_msg);
						
						// The dialog is shown on the UI thread before the worker starts and is
						// dismissed only in the posted UI-thread runnable.
						final ProgressDialog dialog = ProgressDialog.show(activity, strTitle + "\"" + input + "\"", strMsg);
						new Thread(new Runnable()	{							
							
							public void run() {
								KwnBranch[] searchResults = KwnEngine.GetPoiFindBranches(keyword , true, false, ctcode ,
										DEFAULT_POI_CLASS, 0, 0, 0, MAX_RESULT_LIMIT, 0);
								// Results are handed to the list controller on the worker thread.
								// Only the view switch and the dismiss are posted back.
								final int length = kwListCtrl.setSearchResults(input.toString(), ctcode, searchResults);
								kwListCtrl.setFilter("00");
								activity.runOnUiThread(new Runnable()	{
									public void run() {
										// Exactly one match opens it directly; zero or several go
										// to the list view.
										if(length == 1)
											kwListCtrl.openSingleResult();
										else
											SceneManager.setUIView(R.layout.info_kw_list);
										dialog.dismiss();
									}
								});
							}
						}).start();
						
					}
				});
				// The view switches only after the listener is attached, so the finished input
				// reaches it.
				SceneManager.setUIView(R.layout.keyboard_input);
			}});	
		Log.v(TAG, " Get all city informations ");
		cityList.clear();
	}
	@Override
	protected void loadSubViews() {
		
	}
	@Override
	protected void onEnter() {
		super.onEnter();
	}
	@Override
	protected void onExit() {
		super.onExit();
	}
	@Override
	protected void unloadSubViews() {
		
	}
	public void needRefresh(){
		mList.refreshListData(cityList);
	}
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);
		
		boolean bOnKey = true;
		// Back acts like tapping btnBack only when the button is shown and enabled. It still
		// returns true otherwise, so the key is consumed. Other keys go to the superclass.
		if( KeyEvent.KEYCODE_BACK == keyCode ){
			if(btnBack.isShown() && !btnBack.isDisabled()) {
				
				final View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
		}
		else{
			bOnKey = super.onKeyPressed( keyCode, event );			
		}
		
		return bOnKey;
	}
}
