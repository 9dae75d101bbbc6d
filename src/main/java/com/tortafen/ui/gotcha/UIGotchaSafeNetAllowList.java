/*
 * Shows the friends currently marked as allowed and lets the user remove one or go add more.
 * refreshList asks GotchaDataManager to update its safecode list. It then builds rows from the
 * offline friend array followed by the online one, keeping only friends whose allow flag is set.
 * Tapping a row asks for confirmation; on confirm, the code clears that friend's allow flag,
 * rebuilds the list and updates the empty-list hint. checkListStates must follow every rebuild,
 * since the hint depends on the row count in mArray.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.FunctionListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIGotchaSafeNetAllowList extends UIControl
{
	private FunctionListBox funcListBox;
	private LinearLayout lHint;
	private CompositeButton btnHome, btnBack ,btnAdd;	
	private ArrayList<FriendInfo> mOnlineFiArr;
	private ArrayList<FriendInfo> mOfflineFiArr;
	private ArrayList<ListItem> mArray;
	/**
	 * Position of the last tapped row, applied again as the selection after each rebuild. The
	 * value -1 means nothing has been tapped yet, so no selection is set.
	 */
	private int mSelListIndex = -1 ;

	@Override
	protected void init() {
		// findViews must run first, because it creates mArray and assigns the fields that
		// setListener and checkListStates use. At this point mArray is empty, so the hint starts
		// visible until onEnter rebuilds the list.
		findViews();
		setListener();
		checkListStates();
	}
	
	private void setListener(){
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_safenet_setting);
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				UIGotchaSafeNetAllowSelect ctrl = (UIGotchaSafeNetAllowSelect) SceneManager.getController(R.layout.gotcha_safenet_allow_select);
				// setInitList is called on the select screen's controller before switching to it,
				// so that screen is prepared before it is entered.
				ctrl.setInitList();
				SceneManager.setUIView(R.layout.gotcha_safenet_allow_select);
			}
		});
	}
	
	private void findViews(){
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnAdd = (CompositeButton)view.findViewById(R.id.btn_add);
		funcListBox = (FunctionListBox)view.findViewById(R.id.function_list);
		lHint = (LinearLayout)view.findViewById(R.id.safenet_list_hint_group);
		mArray = new ArrayList<ListItem>();
	}
	
	private void refreshList(){
		
		// Both the row views and the backing items are cleared, so a rebuild never duplicates
		// rows.
		funcListBox.removeAllViews(); 
		mArray.clear();
		
		GotchaDataManager.updateSafecodeList();
		
		mOnlineFiArr = GotchaDataManager.getOnlineFriendInfoArray();
		mOfflineFiArr = GotchaDataManager.getOfflineFriendInfoArray();
		
		// Offline friends are added before online ones, so row positions follow that order rather
		// than any sort.
		addFriendList(mOfflineFiArr);
		addFriendList(mOnlineFiArr);
		
		funcListBox.initListData(mArray);
		funcListBox.setOnItemClickListener(onFunctionListBoxClick);
		
		if( mSelListIndex !=-1 ){
			funcListBox.setSelection(mSelListIndex);
		}	    
	}
	
	private void addFriendList(ArrayList<FriendInfo> mFriendInfoArr){
		
		for(FriendInfo mFriendInfo: mFriendInfoArr){
			
    		String mNickName = mFriendInfo.getNickName( );
    		String mFriendID = mFriendInfo.getFriendID();
    		boolean mIsAllow = mFriendInfo.getIsAllow( );
    		if(mIsAllow){
    		// Only allowed friends get a row. The friend ID is passed along with the nickname, and
    		// the click handler later reads the row view's tag as that ID.
    		mArray.add(new ListItem(R.drawable.icon_small_friends_online_off, mNickName, mFriendID));    		
    		}
		}
	}
	
	AdapterView.OnItemClickListener onFunctionListBoxClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View listItem, int position,
				long id) {
			mSelListIndex = position;
			// The tag is read as the friend ID. It is used to look up the display name for the
			// prompt and, on confirm, to clear the allow flag.
			final String strFriendID = (String) listItem.getTag();
			String friendName = GotchaDataManager.getFriendNameByPhoneID(strFriendID);
			CharSequence title = new StringBuilder().append(activity.getString(R.string.safenet_remove_allow_user)).append(friendName).append("?");
			
			final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			msgDialog.setMessageTitle(activity.getString(R.string.gotcha_safenet_remove_list));
			msgDialog.setMessageBody(title.toString());
			msgDialog.setNegativeButtonListener(new View.OnClickListener() {
				public void onClick(View v) {		
					msgDialog.dismiss();
				}
			});
			
			msgDialog.setPositiveButtonListener(new View.OnClickListener() {
				public void onClick(View v) {					
					GotchaDataManager.setAllowFriend(strFriendID, false);
					// Rebuilding shows the change at once. mSelListIndex still holds the tapped
					// position, so the selection is set there again.
					refreshList();
					checkListStates();
					msgDialog.dismiss();
				}
			});
			msgDialog.show();
		}
	};
	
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
		// The hint is hidden when at least one row exists and shown otherwise.
		if( mArray.size() > 0 ){
			lHint.setVisibility(View.GONE);			
		}else{
			lHint.setVisibility(View.VISIBLE);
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
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			isKeyDown = true;
			break;
		// The center D-pad key acts like the Add button, with the same shown-and-enabled check.
		// Like Back, it is consumed even if the button does not act.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (btnAdd.isShown() && !btnAdd.isDisabled()) {
				View.OnClickListener ClickListener = btnAdd.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnAdd);
			}
			isKeyDown = true;
			break;
		default:
			isKeyDown = super.onKeyPressed(keyCode, event);
			break;
		}
		return isKeyDown;
	}

}
