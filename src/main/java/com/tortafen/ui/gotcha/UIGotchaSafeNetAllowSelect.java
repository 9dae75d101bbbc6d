/*
 * Lets the user pick which friends to add to an allowed list, with one checkbox row per friend; a
 * click flips that friend's allowed flag through GotchaDataManager and rebuilds the list.
 * setInitList must be called before the screen is entered, so that the first refreshList stores
 * the friends already allowed in mInitFriendInfo and hides them. Each later refresh, run after
 * every toggle, shows all friends not in that stored set, checked or unchecked by their current
 * flag. onEnter builds the list and chooses which hint to show, and onExit calls
 * GotchaDataManager.updateSafecodeList.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.FunctionListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIGotchaSafeNetAllowSelect extends UIControl {
	
	CompositeButton btnHome, btnBack, btnConfirm;
	
	FunctionListBox mListBox;
	
	TextView tvHint, tvHint2;
	
	private ArrayList<ListItem> mArray;
	/**
	 * mInitFriendInfo holds the friends that were allowed when the list was built in an init pass.
	 * Later passes check against it to keep those friends off the list, so a friend allowed during
	 * this visit stays visible and can be unchecked again.
	 */
	private ArrayList<FriendInfo> mOnlineFiArr, mOfflineFiArr, mInitFriendInfo;
	
	/**
	 * Boxed flag that refreshList unboxes, so setInitList must run before the first refresh;
	 * refreshList sets it back to false after every pass.
	 */
	private Boolean isInitList;
	
	@Override
	protected void init() {
		findViews();
		setListener();
	}

	private void findViews() {
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
		
		mListBox = (FunctionListBox)view.findViewById(R.id.safenet_allow_select_list);
		
		tvHint = (TextView)view.findViewById(R.id.safenet_allow_hint);
		tvHint2 = (TextView)view.findViewById(R.id.safenet_allow_hint_no_others);
		
		mArray = new ArrayList<ListItem>();
	}

	private void setListener() {
		btnHome.setOnClickListener(btnHomeListener);
		btnBack.setOnClickListener(btnBackListener);
		btnConfirm.setOnClickListener(btnConfirmListener);
	}

	View.OnClickListener btnHomeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	View.OnClickListener btnBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(SceneManager.getPreviousViewId());
		}
	};
	
	View.OnClickListener btnConfirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_safenet_allow_list);
		}
	};
	
	AdapterView.OnItemClickListener onSelectListBox = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> parent, View listItem, int position, long id) {

	    	// The row tag is used as the friend ID. Flipping the stored flag and rebuilding the
	    	// whole list redraws the checkbox from fresh data rather than changing the single row.
	    	String strFriendID = (String) listItem.getTag();
	    	
			boolean isAllow = GotchaDataManager.getAllowFriend(strFriendID);
			GotchaDataManager.setAllowFriend(strFriendID, !isAllow);
	    	
	    	refreshList();
		}
	};  
		
	private void refreshList(){
		
		mListBox.removeAllViews();
		mArray.clear();
		
		if (mInitFriendInfo == null){
			mInitFriendInfo = new ArrayList<FriendInfo>();
		}
		
		// Only an init pass empties the stored set, so toggles made after entry never change which
		// friends count as already allowed.
		if (isInitList){
			mInitFriendInfo.clear();
		}
		
		mOnlineFiArr = GotchaDataManager.getOnlineFriendInfoArray();
		mOfflineFiArr = GotchaDataManager.getOfflineFriendInfoArray();
		
		// Offline friends are added before online ones, which sets the row order.
		addFriendList(mOfflineFiArr);
		addFriendList(mOnlineFiArr);
		
		isInitList = false;
		
		mListBox.initListData(mArray);
		mListBox.setOnItemClickListener(onSelectListBox);
	}
	
	private void addFriendList(ArrayList<FriendInfo> mFriendInfoArr){

		for (FriendInfo mFriendInfo : mFriendInfoArr){
			
			String mNickName = mFriendInfo.getNickName();
			String mFriendID = mFriendInfo.getFriendID();
			boolean isAllow = mFriendInfo.getIsAllow();
			ListItem mListItem = null;
			
			// Every row gets the same status icon, whether it came from the online or the offline
			// array.
			final int mResOnline = R.drawable.icon_small_friends_online_off; 
			final int mResUserState = R.drawable.checkbox_checked_on; 
			final int mResUserStateUncheck = R.drawable.checkbox_unchecked; 
			
			// There are three cases. In an init pass an allowed friend goes into the stored set
			// and gets no row. In a later pass an allowed friend gets a checked row unless it is
			// in the stored set, matched by contains and so by FriendInfo equality. A friend that
			// is not allowed always gets an unchecked row. Example: with A allowed and B not at
			// entry, the list has one row, B unchecked; after B is clicked, the refresh shows B
			// checked while A stays hidden.
			if (isInitList && isAllow){
				// Only add allowed item into array.
				mInitFriendInfo.add(mFriendInfo);
			}
			else if (!isInitList && isAllow){
				if (!mInitFriendInfo.contains(mFriendInfo)){
					mListItem = new ListItem(mResOnline, -1, mResUserState, -1, mNickName, mFriendID);
					mListItem.setCheckState(1);
				}
			}
			else if (!isAllow){
				mListItem = new ListItem(mResOnline, -1, mResUserStateUncheck, -1, mNickName, mFriendID);
				mListItem.setCheckState(0);
			}
			
			if (mListItem != null){
				mArray.add(mListItem);
			}
		} // End of for loop.
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		refreshList();
		checkListStates();
		
	}
	
	private void checkListStates(){
		
		// Example: if every friend was allowed at entry, mArray is empty but the stored set is
		// not, so the second hint shows. With no friends at all, both are empty and the first hint
		// shows.
		if (mArray.size() > 0){
			// For any list to show.
			tvHint.setVisibility(View.GONE);
			tvHint2.setVisibility(View.GONE);
		}
		else {
			if (mArray.size() == 0 && mInitFriendInfo.size() > 0){
				// No other to show, at least one for init list.
				tvHint.setVisibility(View.GONE);
				tvHint2.setVisibility(View.VISIBLE);
			}
			else {
				// No one to show.
				tvHint.setVisibility(View.VISIBLE);
				tvHint2.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		
		GotchaDataManager.updateSafecodeList();
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Back and D-pad centre run the Back and Confirm listeners only when that button is shown and
	 * enabled. Both keys are reported as handled even if nothing ran; other keys go to the
	 * superclass.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if (btnBack.isShown() && !btnBack.isDisabled()){
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(btnBack);			
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (btnConfirm.isShown() && !btnConfirm.isDisabled()){
					View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(btnConfirm);			
				}
				break;
			default:
				return super.onKeyPressed(keyCode, event);
		}
		 
		return true;
	}
	
	/**
	 * Marks the next refreshList as an init pass, which rebuilds the stored set of already allowed
	 * friends.
	 */
	public void setInitList(){
		isInitList = true;
	}

}
