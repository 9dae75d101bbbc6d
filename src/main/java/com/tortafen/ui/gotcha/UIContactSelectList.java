/*
 * Shows the contacts from the contact database in a list box and lets the user narrow it with a
 * search typed on the shared keyboard scene. onEnter opens the database on a background thread
 * only when the adapter or main cursor is not yet set, then posts label and button visibility
 * changes to the UI thread based on which cursor is active. The keyboard callback either swaps in
 * a search cursor or restores the main cursor, and the All button restores the main list. Item
 * clicks go to the listener given through setOnItemClickListener.
 */
package com.tortafen.ui.gotcha;

import android.database.Cursor;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;

public class UIContactSelectList extends UIControl {

	private ContactDBAdapter mContactAdapter;
	
	// For saving main contact list
	private Cursor mMainCursor;
	/**
	 * Cursor the list currently shows; null means no search result has arrived since the scene was
	 * last entered, and onEnter uses that to choose between the no-search and search layouts.
	 */
	private Cursor mActiveCursor;
	// Cursor of the last search, closed once the list no longer shows it
	private Cursor mSearchCursor;
	
	/* Define icon id like it is R.drawable. */
    final int IC_FRIEND = R.drawable.icon_small_friends_online_off;
    final int IC_FRIEND_HL = R.drawable.icon_small_friends_online_off;

	private CompositeButton mBtnSearch;
	private CompositeButton mBtnAll;
	private TextView mTvIndexCount;
	private TextView mTvNotList;
	private ListBox mList;
	/**
	 * Listener last passed to setOnItemClickListener; init reapplies it to the list box when one
	 * is stored.
	 */
	private AdapterView.OnItemClickListener mListener; 
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void init() {
		CompositeButton btnHome;
		CompositeButton btnBack;
		
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnSearch = (CompositeButton) view.findViewById(R.id.btn_contact_search);
		mBtnAll = (CompositeButton) view.findViewById(R.id.btn_all);
		mTvIndexCount = (TextView) view.findViewById(R.id.contact_list_index_count);
		mTvNotList =(TextView) view.findViewById(R.id.label_contact_no_list);
		
		mList = (ListBox) view.findViewById(R.id.contact_list);
		mActiveCursor = null;
		
		// Starts the list with no cursor; onEnter fills it once the main cursor has been loaded.
		mList.initContactsData(null);
		
	      btnHome.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	                SceneManager.setUIView(R.layout.home);
	            }
	        });
	      
	      // Search
	      mBtnSearch.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	            	UIKeyboardInput control =
	                    (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
	                 control.setTitleString(activity.getResources()
	                   .getString(R.string.keyboard_title));
	                 control.setInputType(InputType.TYPE_CLASS_TEXT);
	                 control
	                   .setInputCondition(1, 0);
	                 control
	                   .setSupportedInputs(14);
	                 control.setSaveKeyboardInputMode(false);
	                 control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ZHUYIN);
	                 control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
							@Override
							public void OnInputDone(CharSequence sequence) {
								// Empty input counts as clearing the search, so the else branch
								// drops the search cursor and goes back to the full list.
								if (sequence.length() != 0) {
									Cursor cursor = mContactAdapter.searchEntryWithPhoneNumber(sequence.toString());
									activity.startManagingCursor(cursor);
									
									// The list is switched to the new cursor before the previous
									// search cursor is closed, so the list is never left pointing
									// at a closed cursor.
									mList.refreshContactsData(cursor);
									if (mSearchCursor != null) {
										mSearchCursor.close();
									}
									mSearchCursor = cursor;
									
									mActiveCursor = cursor;
									if (mActiveCursor.getCount() == 0) {
										// The message's "Name" placeholder is replaced by the
										// quoted query, so a search for 0912 shows "0912" where
										// Name stood.
										mTvNotList.setText(activity.getResources()
											.getString(R.string.contact_no_search_result).
											replace("Name", "\"" + sequence + "\""));
									}
									// The activity stops managing this cursor, so closing it falls
									// to this callback when the next search or an empty search
									// replaces it.
									activity.stopManagingCursor(cursor);
								} else {
									mList.refreshContactsData(mMainCursor);
									if (mSearchCursor != null) {
										mSearchCursor.close();
										mSearchCursor = null;
									}
									mActiveCursor = mMainCursor;
								}
							}
						});
	            	SceneManager.setUIView(R.layout.keyboard_input);
	            }
	        });
	      
	      btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnToPrevious();
				}
			});
	      
	      	mBtnAll.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	            	mList.refreshContactsData(mMainCursor);
	            	mBtnAll.setVisibility(View.INVISIBLE);
	            	mTvNotList.setVisibility(View.INVISIBLE);
	            	mTvIndexCount.setVisibility(View.VISIBLE);
	            }
	        });
	      	
		
	    if(mList != null && mListener != null){
	        setOnItemClickListener(mListener);
	    }
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mListener = listener;
		
		// mList must already be set by init, because it is used here without a check.
		mList.setOnItemClickListener(mListener);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// The database is opened off the UI thread, and all view changes are posted back with
		// runOnUiThread because views may only be touched there.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Collect the information of contact-list
				if (mContactAdapter == null || mMainCursor == null) {
					mContactAdapter = new ContactDBAdapter(activity).open();
					mMainCursor = mContactAdapter.getEntryWithPhoneNumber();
					activity.startManagingCursor(mMainCursor);
				}
				
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mActiveCursor == null) {	// No search is active
							// With no contacts at all, search is disabled and the no-list message
							// replaces the index count.
							if (mMainCursor.getCount() == 0) {
								mBtnSearch.setDisabled(true);
								mTvNotList.setVisibility(View.VISIBLE);
								mTvIndexCount.setVisibility(View.INVISIBLE);
							} else {
								mBtnSearch.setDisabled(false);
								mTvNotList.setVisibility(View.INVISIBLE);
								mTvIndexCount.setVisibility(View.VISIBLE);
								mList.refreshContactsData(mMainCursor);
							}
							mBtnAll.setVisibility(View.INVISIBLE);
						} else {
							// An empty search result shows the no-result message and hides the
							// count; the All button is offered only while the active cursor
							// differs from the main one.
							if (mActiveCursor.getCount() == 0) {
								mTvNotList.setVisibility(View.VISIBLE);
								mTvIndexCount.setVisibility(View.INVISIBLE);
							} else {
								mTvNotList.setVisibility(View.INVISIBLE);
								mTvIndexCount.setVisibility(View.VISIBLE);
							}
							if (mActiveCursor != mMainCursor) {
								mBtnAll.setVisibility(View.VISIBLE);
							} else {
								mBtnAll.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
			}
		}).start();		
	}

	@Override
	protected void onExit() {
		super.onExit();
		
		// Clearing the active cursor makes the next onEnter use the no-search layout unless a
		// search result arrives in between.
		mActiveCursor = null;
	}
	
	@Override
	public boolean onKeyPressed(int key, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + key);
		boolean bRet = false;

		// Back is always consumed; it fires the back button's listener only when that button is
		// shown and enabled, and otherwise does nothing.
		if (key == KeyEvent.KEYCODE_BACK) {
			bRet = true;
			
			final CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
		} else {
			bRet = super.onKeyPressed(key, event);
		}
		return bRet;
	}
}
