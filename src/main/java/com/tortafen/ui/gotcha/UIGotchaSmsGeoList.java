/*
 * Lists the stored geo SMS messages that were received under the current SIM's IMSI, and opens the
 * tapped one in UIGotchaSmsGeo. The list is rebuilt from the database only at an onEnter that
 * finds needRefresh set; init sets it, and UIGotchaSmsGeo sets it after a delete. The adapter
 * opened by refreshList stays open while rows are shown, because a tap reads the full message
 * through it.
 */
package com.tortafen.ui.gotcha;

import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.GeoMsgFileData;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.sms.SMSGeoMsgDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.MessageFormat;
import java.util.ArrayList;

public class UIGotchaSmsGeoList extends UIControl
{
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private ListBox mList;
	private LinearLayout lHint;
	/**
	 * Set by needRefresh() and cleared at the end of refreshList. Both onEnter and onExit check
	 * it.
	 */
	private boolean needRefresh;

	SMSGeoMsgDBAdapter geoMsgFileDbAdapter;
	
	private ArrayList<ListItem> mArray;
	
	AdapterView.OnItemClickListener onListBoxClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View listItem, int position, long id) 
		{
			// Each row's tag holds its entry id. UIGotchaSmsGeo gets the same id for delete.
			GeoMsgFileData geoData = geoMsgFileDbAdapter.getGeoMsgFileData(mArray.get(position).getTag());
			UIGotchaSmsGeo control = (UIGotchaSmsGeo)SceneManager.getController(R.layout.gotcha_sms_geo);
			control.setGeoMsgData(geoData, mArray.get(position).getTag());
			control.setIsFromList(true);
			control.setIsFromSMS(false);
			SceneManager.setUIView(R.layout.gotcha_sms_geo);
		}
	};
	
	@Override
	protected void init() 
	{

		try {
			if(!GotchaDataManager.isFriendsInfoInitialized()) // Init again
				GotchaDataManager.initGotchaFromPreference(activity);
		} catch(Exception e) {
			e.printStackTrace();
		}

		findViews();
		setListener();
		
		// Only sets the flag. The first onEnter then builds the list.
		needRefresh();
	}
	
	private void findViews()
	{
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mList = (ListBox)(view.findViewById(R.id.gotcha_sms_geo_list));
		lHint = (LinearLayout)(view.findViewById(R.id.gotcha_sms_hint));
		mArray = new ArrayList<ListItem>();
	}
	
	private void setListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_sms_history_select);
			}
		});
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
	}
	
	private void refreshList()
	{
		mList.removeAllViews();
		mArray.clear();
		
		// Any previous adapter is closed before a new one opens, so this class holds at most one
		// open adapter.
		if (geoMsgFileDbAdapter != null)
			geoMsgFileDbAdapter.close();
		geoMsgFileDbAdapter = new SMSGeoMsgDBAdapter(activity.getApplicationContext()).open();
		Cursor cursor = geoMsgFileDbAdapter.getAllEntries();
		
		// Cursor columns used: 0 is the entry id, 2 the IMSI, 3 the sender phone, 7 the receive
		// time in milliseconds.
		if (cursor.moveToFirst())
		{
			do
			{
		        String phoneId = GotchaDataManager.checkUserId(cursor.getString(3));
		        String nickname = GotchaDataManager.getFriendNameByPhoneID(phoneId);
		        String time = cursor.getString(7);
		        String imsi = cursor.getString(2);
		        // With a null current IMSI, every row is skipped and the list ends up empty, so
		        // the hint shows.
		        String current_imsi = GotchaDataManager.getIMSI();
		        
		        int avatar = R.drawable.icon_small_friends_online_off;
		        time = getCurrentTimeFormat(time);

		        if (nickname == null)
		        	nickname = phoneId;
		        
		        // Only list messages received with the current SIM
		        if (current_imsi != null && imsi.equals(current_imsi))
		        {
		        	ListItem item = new ListItem(avatar, avatar, nickname, time);
		        	// The entry id is kept on the row so a tap can load the message and the detail
		        	// view can delete it.
		        	item.setTag(cursor.getInt(0));
		        	mArray.add(item);
		        }
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		
		mList.initListData(mArray);
		mList.setOnItemClickListener(onListBoxClick);
		needRefresh = false;
	}
	
	public void needRefresh()
	{
		needRefresh = true;
	}
	
	/**
	 * The minute is padded by the pattern, so 7 becomes "07". The month gets +1 because Time
	 * months start at 0.
	 */
	private String getCurrentTimeFormat(String strMillisTime)
	{
		long millisTime = Long.parseLong(strMillisTime);
		Time t = new Time();
		t.set(millisTime);
		return MessageFormat.format(
				"{0}/{1}/{2} {3}:{4,number,00}", 
				String.valueOf(t.year),
				t.month + 1,
				t.monthDay,
				t.hour,
				t.minute);
	}
	
	/**
	 * Shows the list when it has rows and the hint view otherwise. GONE removes the hidden one
	 * from the layout.
	 */
	private void checkListStates()
	{
		if (mArray != null)
		{
			if (mArray.size() > 0)
			{
				mList.setVisibility(View.VISIBLE);
				lHint.setVisibility(View.GONE);
			}
			else
			{
				mList.setVisibility(View.GONE);
				lHint.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void loadSubViews() {}

	@Override
	protected void onEnter() 
	{
		super.onEnter();
		Log.v("NeedRefresh", ":" + needRefresh);
		if (needRefresh) {
			refreshList();
			checkListStates();
		}
	}
	
	@Override
	protected void onExit() 
	{
		super.onExit();
		// The adapter is closed only while a refresh is pending. After a refresh it stays open, so
		// taps still work when the list is re-entered without rebuilding.
		if(geoMsgFileDbAdapter != null && needRefresh)
		{
			geoMsgFileDbAdapter.close();
			geoMsgFileDbAdapter = null;
		}
	}
	
	@Override
	protected void unloadSubViews() {}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {    		
    		// As in UIGotchaSmsGeo, the back key follows the back button only while that button is
    		// shown and enabled. The key is always consumed.
    		if (btnBack.isShown() && !btnBack.isDisabled())
    		{
    			View.OnClickListener ClickListener = btnBack.getOnClickListener();
    			if ( ClickListener != null ){
    				ClickListener.onClick(btnBack);
    			}
    		}    		
    		handled = true;
    	}
    	else {
    		handled = super.onKeyPressed(keyCode, event);
    	}
    	
    	return handled;
    }
}
