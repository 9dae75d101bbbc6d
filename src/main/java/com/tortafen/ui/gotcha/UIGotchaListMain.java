/*
 * Drives the friends list screen: row 0 is the user, then one row per online friend, then one per
 * offline friend, and that index mapping is shared by refreshListByFriendInfo, the item click
 * handler and removeSelectedGotcha. init binds mList to mArray and takes the friend lists from
 * GotchaDataManager. onEnter rebuilds the rows when the data manager flags an update, and sets
 * button visibility from the user's status. When the user is online it also starts three repeating
 * timers for invites, locations with friends, and position sync. The timers share the
 * mbDoingTimerOperations busy flag so that only one runs its web calls at a time, and logout
 * cancels all three.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.Invite;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UIGotchaListMain extends UIControl {
	
	/**
	 * Row icon resource ids, chosen per row by setIconbyUserStatus.
	 */
	private final int IC_ONLINE = R.drawable.icon_small_friends_online_off;
	private final int IC_OFFLINE = R.drawable.icon_small_friends_offline_off;
	private final int IC_HIDE = R.drawable.icon_small_friends_hide_off;
	private final int IC_NO_RESP = R.drawable.icon_small_friends_norespond_off;
	
	//auto polling
	private final int GOTCHA_INVITE_UPDATE_PERIOD = 120*1000;
	/**
	 * Timer delays in milliseconds, used as both the first delay and the repeat period: 120000 for
	 * invites, 180000 for locations, 60000 for position sync.
	 */
	private final int GOTCHA_LOCATION_UPDATE_PERIOD = 180*1000;
	private final int GOTCHA_PRIVACY_UPDATE_PERIOD = 60*1000;
	/**
	 * How long a timer thread sleeps before it tries the busy flag again.
	 */
	private final int TIMER_CONFLICT_SLEEP_TIME = 5*1000;
	/**
	 * Created in onEnter only while null, and cancelled then nulled by logout. A cancelled
	 * java.util.Timer cannot be scheduled again, so nulling it lets the next online onEnter build
	 * a fresh one; the null check keeps repeated onEnter calls from stacking duplicate timers.
	 */
	private Timer mTimerInvite,mTimerLocation,mTimerPrivacy;
	/**
	 * Busy flag shared by the three timer threads: acquired through tryBeginTimerOperations and
	 * cleared by each task on every exit path. It is volatile so that a clear on one timer thread
	 * is seen by the others.
	 */
	private volatile boolean mbDoingTimerOperations = false;
		
	private ListBox mList;
	/**
	 * Row models behind mList; every change here is followed by refreshListData so the widget
	 * shows it.
	 */
	private ArrayList<ListItem> mArray;
	
	private CompositeButton btnInvite ;
	private CompositeButton btnRefresh ;
	private CompositeButton btnLogout ;
	private CompositeButton btnLogin;
	
	/**
	 * Friend lists in display order: online entries fill rows 1..size, offline entries follow.
	 * They are emptied through clearGotchaFriends and then refilled by the Refresh handler or the
	 * location timer.
	 */
	private ArrayList<FriendInfo> mOnlineFiArr;
	private ArrayList<FriendInfo> mOfflineFiArr;
	/**
	 * Selection state written by the click handler's exec step and read by its postExec step.
	 */
	private FriendInfo mSelFriendInfo;
	private byte[] mbaHeadshot;
	
	private String mPhoneID;
	/**
	 * Last web service result, written in an exec step and read in the matching postExec. Callers
	 * treat 1 as success and 2 as success with no data.
	 */
	private byte mWsResult;
	/**
	 * Row index of the last click; 0 means the user's own row.
	 */
	private int mSelIndex;

	// Tests and sets the busy flag in one step, so only one timer task runs at a time.
	private synchronized boolean tryBeginTimerOperations()
	{
		if (mbDoingTimerOperations)
		{
			return false;
		}
		mbDoingTimerOperations = true;
		return true;
	}
	
	@Override
	protected void init() {
		
		// Home, Back and Option are only needed for wiring listeners, so they stay local; the
		// other four buttons are fields because visibility changes later.
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_about);
		
		btnLogout = (CompositeButton) view.findViewById(R.id.gotcha_btn_logout);
		btnRefresh = (CompositeButton) view.findViewById(R.id.gotcha_btn_refresh) ;
		btnLogin = (CompositeButton) view.findViewById(R.id.gotcha_btn_login);
		btnInvite = (CompositeButton) view.findViewById(R.id.btn_new_invite);
		
		mWsResult = 0 ;
		
		mList = (ListBox) view.findViewById(R.id.gotcha_main_list);
        mArray = new ArrayList<ListItem>();
		// mList keeps working from mArray, so later methods edit mArray in place and then refresh.
		mList.initListData(mArray);
		
		// The friend lists are fetched once here and used by every later method.
		mOnlineFiArr = GotchaDataManager.getOnlineFriendInfoArray() ;
		mOfflineFiArr = GotchaDataManager.getOfflineFriendInfoArray() ;
		
		// Must come after the button fields above are assigned, because setListeners attaches
		// listeners to btnInvite, btnLogout, btnLogin and btnRefresh.
		setListeners(btnHome, btnBack, btnOption);
		
		// Selection starts on the user's row.
		mSelIndex = 0;
	}


	private void setListeners(CompositeButton btnHome, CompositeButton btnBack,
			CompositeButton btnOption) {
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				SceneManager.setUIView(R.layout.gotcha_invitation_list);			
			}
		}) ;
		
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Asks the location engine to stop the friend GPS source before logging out.
				LocationEngine.postMessage(new int[]{LocationEngine.MSG_CLOSE_GPS, LocationEngine.FRIEND_GPS});
				
				//At any condition, no matter when logout occurs, sync myinfo status to logout
				GotchaDataManager.getMyInfo().setStatus((byte) 0);
				
				// exec sends SET_USER_STATUS with 0. postExec then marks friends offline in the UI
				// and stops the polling timers whatever result the call returned.
				BackgroundTask bgTask = new BackgroundTask(activity);
				Runnable exec = new Runnable() {
					@Override
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient() ;
				   	    WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SET_USER_STATUS, (byte) 0);
				   	    client.setCommand(cmd);
				   	    mWsResult = client.syncStart() ;			
					}
				};				
				Runnable postExec = new Runnable() {
					@Override
					public void run() {
						updateOfflineUI();
						// Timer.cancel stops future runs; setting the field to null lets onEnter
						// create a new timer after the next login.
						if (mTimerInvite!=null) 
						{
							mTimerInvite.cancel();mTimerInvite = null;
						}
						if (mTimerLocation!=null) 
						{
							mTimerLocation.cancel();mTimerLocation = null;
						}
						if (mTimerPrivacy!=null) 
						{
							mTimerPrivacy.cancel();mTimerPrivacy = null;
						}
					}
				};
				
				bgTask.setProgressDialogParams(true, null, activity.getResources()
		   	    		.getString(R.string.running_web_service));
	   	    	bgTask.execute(exec,postExec);

			}
		}) ;
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.sign_in);
			}
		}) ;
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exec chains up to two calls on one client. GET_LOCATION_ARRAY must return 1
				// before GET_ALL_FRIENDS_ARRAY is sent.
				BackgroundTask bgTask = new BackgroundTask(activity);
				Runnable exec = new Runnable() {
					@Override
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient() ;
				   	    WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_LOCATION_ARRAY);
				   	    client.setCommand(cmd);
				   	    
				   	    mWsResult = client.syncStart() ;
				   	    if (mWsResult==1) 
						{
							// Own info is rebuilt from the phone ID and the friend info string,
							// joined with a comma, and then forced to status 1 (online).
							GotchaDataManager.setMyInfo(new FriendInfo(cmd.getPhoneID() + "," +  cmd.getFriendInfo()));
							GotchaDataManager.getMyInfo().setStatus((byte) 1);
							GotchaDataManager.syncMyCurrPosToGotcha(false);
							
							WebServiceCommand friendsCmd = new WebServiceCommand(WebServiceCommand.GET_ALL_FRIENDS_ARRAY);
						   	client.setCommand(friendsCmd);
						   	mWsResult = client.syncStart() ;
							// Both 1 and 2 clear the old friends. Only 1 fills the lists again, so
							// a result of 2 leaves them empty.
							if (mWsResult==1||mWsResult==2) 
							{
								String[] uinArray = null;
								
								if (GotchaDataManager.isGotchaFriendsExisted()) 
								{
									GotchaDataManager.clearGotchaFriends();
								}
								if (mWsResult==1) 
								{
  									uinArray = friendsCmd.getFriendInfoArray() ;									
									synchronized(uinArray)
									{
										for (int i = 0; i < uinArray.length; i++) 
										{					
											FriendInfo fi = new FriendInfo(uinArray[i]);
											// Status 1 goes to the online list; every other
											// status, including hide, goes to the offline list.
											if (fi.getStatus()==1) 
											{
												mOnlineFiArr.add(fi);
											}
											else
											{
												mOfflineFiArr.add(fi);
											} 
										}
									}
								}
								// uinArray stays null when the result was 2.
								GotchaDataManager.setFriendInfoRawData(uinArray);
								//Refresh friend's information list only after finishing getting friend's back-coming uin array
								GotchaDataManager.setFriendsInfoUpdated(true);
								//Initialize the SC list
								GotchaDataManager.updateSafecodeList();	
		   	        }	
				   	    }			
					}
				};				
				Runnable postExec = new Runnable() {
					@Override
					public void run() {
						// If the friends call was never reached, mWsResult still holds the
						// location call's result, so any value other than 1 or 2 leads to the
						// connecting screen.
						if (mWsResult==1 || mWsResult==2) 
						{
							SceneManager.setUIView(R.layout.gotcha_list_main);
						}
						else
						{
							SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
						}
					}
				};
				
				bgTask.setProgressDialogParams(true, null, activity.getResources()
		   	    		.getString(R.string.running_web_service));
	   	    	bgTask.execute(exec,postExec);

			}
		}) ;
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				SceneManager.setUIView(R.layout.gotcha_location_main);
			}
		});
		
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_function);
			}
		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// The old selection is cleared before exec fills it in again for this click.
					mSelIndex = position; 
					mSelFriendInfo = null;
					mPhoneID = null ;
					
					BackgroundTask bgTask = new BackgroundTask(activity);
					Runnable exec = new Runnable() {
						@Override
						public void run() {
							//requesting friendinfo only at ONLINE status, otherwise just use phoneID to getFriendInfo from local data
							if (mSelIndex==0) 
							{
								// Maps the row to its data. For example, with 2 online and 3
								// offline friends: row 1 gives online[0], row 2 gives online[1],
								// and row 3 gives offline[3-1-2] = offline[0].
								mPhoneID = GotchaDataManager.getPhoneID();
							}
							else if(mSelIndex<=mOnlineFiArr.size())
				    		{
				    			mSelFriendInfo = mOnlineFiArr.get(mSelIndex-1);
				    			mPhoneID = mSelFriendInfo.getFriendID();
				    		}
				    		else
				    		{
				    			mSelFriendInfo = mOfflineFiArr.get(mSelIndex-1-mOnlineFiArr.size());
				    			mPhoneID = mSelFriendInfo.getFriendID();
				    		}
				    		mbaHeadshot = null;    		
				    		// Network work happens only while the user is online. The update time
				    		// is checked first, and the image is downloaded only when the server's
				    		// time is newer than the stored one (server 500 against local 400
				    		// downloads; 400 against 400 does not).
				    		if (GotchaDataManager.getMyInfo().getStatus()==1) 
				    		{
				    			GeoBotWSClient client = new GeoBotWSClient() ;
						   	    WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_HEADSHOT_UPDATETIME);
						   	    cmd.setPhoneID(mPhoneID);
						   	    client.setCommand(cmd);						   	    
						   	    mWsResult = client.syncStart() ;
						   	    	long lastUpdateTime = cmd.getLastUpdateTime();
					   	    		long prevUpdateTime = GotchaDataManager.getLocalHeadshotUpdateTime(mPhoneID);
							   	    if (lastUpdateTime > prevUpdateTime)
					   	    		{
					   	    			//Get new Headshot from server
							   	    	WebServiceCommand headshotCmd = new WebServiceCommand(WebServiceCommand.GET_HEADSHOT);
							   	    	headshotCmd.setPhoneID(mPhoneID);
						   	    		client.setCommand(headshotCmd);
					   	    			mWsResult = client.syncStart() ;
					   	    			if (mWsResult==1) 
					   	    			{
					   	    				mbaHeadshot = headshotCmd.getHeadshot();
					   	    				// Time and image are stored together, so the next
					   	    				// click compares against the image that was actually
					   	    				// saved.
					   	    				GotchaDataManager.setLocalHeadshotUpdateTime(mPhoneID, lastUpdateTime);
					   	    				GotchaDataManager.setLocalHeadshot(mPhoneID, mbaHeadshot);
					   	    			}    			
					   	    		}
				    		}
				    		else
				    		{
				    			// When offline, success is forced so that postExec shows locally
				    			// cached data without any network call.
				    			mWsResult = 1;
				    		}
						}
					};				
					Runnable postExec = new Runnable() {
						@Override
						public void run() {
							if (mWsResult==1) 
							{
								// No download happened, either because the image was not newer or
								// because the user is offline, so the cached headshot is used.
								if (mbaHeadshot==null) 
								{
									mbaHeadshot = GotchaDataManager.getLocalHeadshot(mPhoneID);
								}								
								if (mSelIndex==0) 
								{
									// The target controller is filled before the view switch, so
									// the new screen opens with this user's data.
									UIMeInfo control = (UIMeInfo) SceneManager.getController(R.layout.gotcha_me_info);
									GotchaDataManager.getMyInfo().setHeadshot(mbaHeadshot);
									control.setUserInfo(GotchaDataManager.getMyInfo());
									SceneManager.setUIView(R.layout.gotcha_me_info);
									
								}
								else
								{
									UIFriendInfo control = (UIFriendInfo) SceneManager.getController(R.layout.gotcha_friend_info);
									mSelFriendInfo.setHeadshot(mbaHeadshot);
									control.setUserInfo(mSelFriendInfo);
									SceneManager.setUIView(R.layout.gotcha_friend_info);
								}
								
							}
							else
							{
								SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
							}
						}
					};
					
					// The progress dialog is shown only when exec will make network calls.
					if (GotchaDataManager.getMyInfo().getStatus()==1) 
					{
						bgTask.setProgressDialogParams(true, null, activity.getResources()
				   	    		.getString(R.string.running_web_service));
					}
		   	    	bgTask.execute(exec,postExec);
			}
		});
		
	}
	
	/**
	 * While the user is offline, every row gets the offline icon whatever its own status.
	 * Otherwise 0 maps to offline, 1 to online, 2 to hide, and any other value (for example 3) to
	 * no-response.
	 */
	public void setIconbyUserStatus(byte status,ListItem item)
	{
		if (GotchaDataManager.getMyInfo().getStatus()==0) 
		{
			item.setNormalResId(IC_OFFLINE);
		}
		else if (status == 0) 
		{
			item.setNormalResId(IC_OFFLINE);
		}
		else if (status == 1) 
		{
			item.setNormalResId(IC_ONLINE); 
		}
		else if (status == 2) 
		{
			item.setNormalResId(IC_HIDE);
		}
		else 
		{
			item.setNormalResId(IC_NO_RESP);
		}
	}
	
	/**
	 * Changes only the icons of all rows, the user's included; the FriendInfo data is left as it
	 * is.
	 */
	public void refreshtOfflineList()
	{
		
		for (ListItem item : mArray) 
		{
			item.setNormalResId(this.IC_OFFLINE);
		}

		
		mList.refreshListData(mArray) ;

	}
	
	/**
	 * Expects mSelIndex from the last click to point at a friend row (1 or higher). The list index
	 * is one less than the row index because row 0 is the user, which is why mArray is removed at
	 * mSelIndex itself.
	 */
	public void removeSelectedGotcha()
	{
		String strRemovedPhoneID;
		if (mSelIndex<=mOnlineFiArr.size())
			{
				strRemovedPhoneID = mOnlineFiArr.get(mSelIndex-1).getFriendID();
				mOnlineFiArr.remove(mSelIndex-1);
				
			}
		else
			{
				strRemovedPhoneID = mOfflineFiArr.get(mSelIndex-1-mOnlineFiArr.size()).getFriendID();
				mOfflineFiArr.remove(mSelIndex-1-mOnlineFiArr.size());
			}
		mArray.remove(mSelIndex);
		
		//refresh
		mList.refreshListData(mArray) ;
		
		// Flags the change so that the next onEnter rebuilds the rows.
		GotchaDataManager.setFriendsInfoUpdated(true);
		
		//drop the cached headshot of the removed gotcha
		GotchaDataManager.removeLocalHeadshot(strRemovedPhoneID);
	}
	
	public void upgradeMyName(String name)
	{
		// An empty name is replaced by the default string before it is stored.
		if (name.length()==0) 
		{
			name = activity.getResources().getString(R.string.gotcha_my_default_name) ;
		}
		GotchaDataManager.getMyInfo().setNickName(name) ;
		
		// Only row 0 is updated in place, since it always holds the user.
		if (mArray!=null && mArray.size()>0) 
		{
			// update list
		     
	        ListItem item= mArray.get(0);	 
	        item.setText(name);
	             	
		    mList.refreshListData(mArray) ;
		}
	}
	
	public void refreshListByFriendInfo()
	{

		// A full rebuild gives 1 + online + offline rows, in the same order the click handler maps
		// positions.
		if (!mArray.isEmpty()) 
		{
			mArray.clear();
		}
		
		// -----------   Display own-information on the top of gotchalistmain
		
		String myName = GotchaDataManager.getMyInfo().getNickName();
		if (myName.length()==0) 
		{
			myName = activity.getResources().getString(R.string.gotcha_my_default_name);
		}
		ListItem myItem= new ListItem(myName);
		setIconbyUserStatus(GotchaDataManager.getMyInfo().getStatus(),myItem);
  		
  		mArray.add(myItem) ;		
	
		
		// ------------    Display other's information grouped by status Online/Offline
		
		
		//Online items are displayed above Offline items
		for (int i = 0; i < mOnlineFiArr.size(); i++) 
    	{
    		FriendInfo fi = mOnlineFiArr.get(i);
    		
    		ListItem item= new ListItem(fi.getNickName());
    		
			setIconbyUserStatus(fi.getStatus(),item);
      		
      		mArray.add(item) ;		

    	}
    	
    	for (int i = 0; i < mOfflineFiArr.size(); i++) 
    	{
    		FriendInfo fi = mOfflineFiArr.get(i);
    		
    		ListItem item= new ListItem(fi.getNickName());
			
    		setIconbyUserStatus(fi.getStatus(),item);
    		
    		mArray.add(item);
    	}
		
  	  	mList.refreshListData(mArray) ;
  	  	//record the gotcha list history
  	  	if (GotchaDataManager.getMyInfo().getStatus()==1) 
		{
  	  		// History is recorded only while the user is online.
  	  		GotchaDataManager.setGotchaListHistory();
		}
  	  	//refresh the SC list
  	  	GotchaDataManager.updateSafecodeList();
  	  	
	}
	
	public void updateOfflineUI()
	{
		// Marks every online friend as status 0. mSelFriendInfo is used as the loop variable, so
		// it is left pointing at the last online entry.
		for (int i=0;i<mOnlineFiArr.size();i++)
		{
			mSelFriendInfo = mOnlineFiArr.get(i);
			mSelFriendInfo.setStatus((byte) 0);
		}
	
		// When offline, only Login stays visible.
		btnLogin.setVisibility(View.VISIBLE);
		btnLogout.setVisibility(View.INVISIBLE);
		btnRefresh.setVisibility(View.INVISIBLE);
		btnInvite.setVisibility(View.INVISIBLE);		
		
		refreshtOfflineList();
  	  	mList.refreshListData(mArray) ;
	}
	
	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Rebuilds the rows when the data manager flags new data or when no rows exist yet, for
		// example on first entry. It then clears the flag so the next entry does not rebuild
		// again.
		if (GotchaDataManager.isFriendsInfoUpdated() || mArray.size()==0) 
		{
			refreshListByFriendInfo() ;
			GotchaDataManager.setFriendsInfoInitialized(true);
			GotchaDataManager.setFriendsInfoUpdated(false) ;	
		}
		
		if (GotchaDataManager.getMyInfo().getStatus()== 0) 
		{
			updateOfflineUI();			
		}
		else 
		{			
				// The online path shows Logout and Refresh, and shows Invite only while invites
				// exist. That visibility is set only here, so invites added by the timer appear on
				// the next entry.
				btnLogout.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.VISIBLE);
				btnLogin.setVisibility(View.INVISIBLE);
				
				// The busy flag is set and cleared only by the timer tasks themselves.
				
				//Enable Invite Button
				if (GotchaDataManager.getInviteArray().isEmpty()) {
					btnInvite.setVisibility(View.INVISIBLE);
				}
				else {
					btnInvite.setVisibility(View.VISIBLE);
				}
							
			//update invites every 2min
			TimerTask ttInvite = new TimerTask() {
				@Override
				public void run() {
					// Waits for the busy flag in steps of 5000 ms; an interrupt is only logged and
					// the wait loop continues.
					Log.i("WsTimer", "<<[start]: updating by invite Timer>>");
					//check if other operation is processing or not?
					while (!tryBeginTimerOperations()) 
					{
						try {
							//sleep and check again
							Thread.sleep(TIMER_CONFLICT_SLEEP_TIME);
							Log.i("WsTimer", "invite Timer sleep" + TIMER_CONFLICT_SLEEP_TIME + "ms...");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//locking
					mbDoingTimerOperations = true;

					GeoBotWSClient client = new GeoBotWSClient() ;
			   	    WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_INVITES_ARRAY);
			   	    client.setCommand(cmd);
			   	    byte bRes = client.syncStart() ;
			   	    // On 1 the shared invite list is replaced with the parsed entries. On 2 or a
			   	    // failure it is left unchanged.
			   	    if (bRes==1) 
					{
			   	    	String[] invArray = cmd.getInviteArray() ;
			   	    	
			   	    	synchronized (invArray) 
			   	    	{
							
							if (!GotchaDataManager.getInviteArray().isEmpty()) 
							{
								GotchaDataManager.getInviteArray().clear();
							}
							
			   	    		for (int i = 0; i < invArray.length; i++) 
			   	    		{
			   	    			Invite iv = new Invite(invArray[i]);
			   	    			GotchaDataManager.getInviteArray().add(iv);
			   	    		}
						}
			   	    	
			   	    }
			   	    else if(bRes==2)
					{
						Log.i("WsTimer", "GET_INVITES_ARRAY: empty");
					}
					else
					{
						Log.i("WsTimer", "GET_INVITES_ARRAY: failed");	
					}
					//unlocking
					mbDoingTimerOperations = false;
						
																					
					Log.i("WsTimer", "<<[end]: updating by invite Timer>>");
				}
				
				
			};
			// First run comes one period after scheduling, then repeats every 120000 ms.
			if (mTimerInvite==null) 
			{
				mTimerInvite = new Timer("TimerInvite");
				mTimerInvite.schedule(ttInvite,GOTCHA_INVITE_UPDATE_PERIOD,GOTCHA_INVITE_UPDATE_PERIOD);
			}
			

			
			
			TimerTask ttLocation = new TimerTask() {
				@Override
				public void run() {
					// Chains up to three calls: GET_LOCATION_ARRAY, then POLIING_ARRAY with the
					// user's lat and lon cast to int, then GET_ALL_FRIENDS_ARRAY.
					Log.i("WsTimer", "<<[start]: updating by location Timer>>");
					//check if other operation is processing or not?
					while (!tryBeginTimerOperations()) 
					{
						try {
							//sleep and check again
							Thread.sleep(TIMER_CONFLICT_SLEEP_TIME);
							Log.i("WsTimer", "location Timer sleep" + TIMER_CONFLICT_SLEEP_TIME + "ms...");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//locking
					mbDoingTimerOperations = true;	
					
					GeoBotWSClient client = new GeoBotWSClient() ;
			   	    WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_LOCATION_ARRAY);
			   	    client.setCommand(cmd);
			   	    byte bRes = client.syncStart() ;
			   	    // Any nonzero result counts here, unlike the Refresh handler, which requires
			   	    // exactly 1.
			   	    if (bRes!=0) 
					{
			   	    	//update info from sync gps update data
			   	    	GotchaDataManager.setMyInfo(new FriendInfo(cmd.getPhoneID() + "," +  cmd.getFriendInfo()));
			   	    	GotchaDataManager.getMyInfo().setStatus((byte) 1);
			   	    	//run polling array only when finishing server-user's presence      	
		   	    	
			   	    	WebServiceCommand backCmd = new WebServiceCommand(WebServiceCommand.POLIING_ARRAY
			   	    			,(int)GotchaDataManager.getMyInfo().getLat()
			   	    			,(int)GotchaDataManager.getMyInfo().getLon()
			   	    			,GotchaDataManager.getMyInfo().getStatus());
			   	    	client.setCommand(backCmd);
			   	    	bRes = client.syncStart() ;
			   	    	// A result of 2 from polling still continues to the friends call and is
			   	    	// only logged.
			   	    	if (bRes==1||bRes==2) 
						{
			   	    		if (bRes==2)
			   	    		{
			   	    			Log.i("WsTimer", "POLIING_ARRAY: empty");
			   	    		}
				   	    	//run next ws as soon as syncPolling is done
                   	    	WebServiceCommand friendsCmd = new WebServiceCommand(WebServiceCommand.GET_ALL_FRIENDS_ARRAY);
					   	    client.setCommand(friendsCmd);
					   	    bRes = client.syncStart() ;
							if (bRes==1||bRes==2) 
							{
								String[] uinArray = null;
								
								// The new lists are built on the timer thread and swapped in on
								// the UI thread, so this thread never changes the lists the UI
								// reads.
								final ArrayList<FriendInfo> onlineFis = new ArrayList<FriendInfo>();
								final ArrayList<FriendInfo> offlineFis = new ArrayList<FriendInfo>();
								if (bRes==1) 
								{
  									uinArray = friendsCmd.getFriendInfoArray() ;									
									synchronized(uinArray)
									{
										for (int i = 0; i < uinArray.length; i++) 
										{					
											FriendInfo fi= new FriendInfo(uinArray[i]);
											if (fi.getStatus()==1) 
											{
												onlineFis.add(fi);
											}
											else
											{
												offlineFis.add(fi);
											} 
										}
									}
								}
								else if(bRes==2)
								{
									Log.i("WsTimer", "GET_ALL_FRIENDS_ARRAY: empty");
								}

								// A final copy so the Runnable can capture it; it is null when the
								// result was 2.
								final String[] fUinArray = uinArray;
								// The timer runs off the UI thread, so the friend lists are refilled
								// and the list rebuilt on the UI thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (GotchaDataManager.isGotchaFriendsExisted()) 
										{
											GotchaDataManager.clearGotchaFriends();
										}
										mOnlineFiArr.addAll(onlineFis);
										mOfflineFiArr.addAll(offlineFis);
										GotchaDataManager.setFriendInfoRawData(fUinArray);
										GotchaDataManager.setFriendsInfoUpdated(true);
										// Rows are rebuilt right away, and the flag set just above
										// also makes the next onEnter rebuild them.
										refreshListByFriendInfo();
									}
								});
							}
							else
							{
								Log.i("WsTimer", "GET_ALL_FRIENDS_ARRAY: failed");
							}
						}
			   	    	else
						{
							Log.i("WsTimer", "POLIING_ARRAY: failed");
							//unlocking
							mbDoingTimerOperations = false;
							// Returns early after clearing the busy flag. Each branch of this task
							// clears the flag, so the other timers are not left waiting.
							return;
						}
			   	    //unlocking
			   	    mbDoingTimerOperations = false;
			   	    // Logged only on the path where polling succeeded.
			   	    Log.i("WsTimer", "<<[End] updating by location timer>>");	
		   	    }	
			   	    else
					{
						Log.i("WsTimer", "GET_LOCATION_ARRAY: failed");	
			   	    	//unlocking
			   	    	mbDoingTimerOperations = false;
					}
					
				}
			};
			// Same null guard as the invite timer, with a 180000 ms period.
			if (mTimerLocation==null) 
			{
				mTimerLocation = new Timer("TimerLocation");
				mTimerLocation.schedule(ttLocation, GOTCHA_LOCATION_UPDATE_PERIOD,GOTCHA_LOCATION_UPDATE_PERIOD);					
			}
			
			
			TimerTask ttPrivacy = new TimerTask() {
				@Override
				public void run() {
					Log.i("WsTimer", "<<[start]: updating by privacy Timer>>");
					//check if other operation is processing or not?
					while (!tryBeginTimerOperations()) 
					{
						try {
							//sleep and check again
							Thread.sleep(TIMER_CONFLICT_SLEEP_TIME);
							Log.i("WsTimer", "privacy Timer sleep" + TIMER_CONFLICT_SLEEP_TIME + "ms...");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//locking
					mbDoingTimerOperations = true;	
					
					// Holds the busy flag while calling syncMyCurrPosToGotcha, so it never
					// overlaps the other two timers.
					GotchaDataManager.syncMyCurrPosToGotcha(false);
					
					//unlocking
		   	    	mbDoingTimerOperations = false;
					Log.i("WsTimer", "<<[end]: updating by privacy Timer>>");
					
				}
			};
			// Repeats every 60000 ms after a first delay of the same length.
			if (mTimerPrivacy==null) 
			{
				mTimerPrivacy = new Timer("TimerPrivacy");
				mTimerPrivacy.schedule(ttPrivacy, GOTCHA_PRIVACY_UPDATE_PERIOD,GOTCHA_PRIVACY_UPDATE_PERIOD);	
			}
		}
												
		//Even GotchaList never updates, make sure the selected item on top.
		mList.setSelection(mSelIndex);
	}
	

	/**
	 * Sends the latest location data to the server on a background thread.
	 */
	public void syncMyLocToServer()
	{
			// Each call starts a new thread and does not take the busy flag. A result other than 1
			// is only logged.
			Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				GeoBotWSClient client = new GeoBotWSClient();						
				// Lat and lon are cast to int before they are sent.
				WebServiceCommand locationCmd = new WebServiceCommand(WebServiceCommand.SET_LOCATION
		   				,(int)GotchaDataManager.getMyInfo().getLat()
		   				,(int)GotchaDataManager.getMyInfo().getLon());
				client.setCommand(locationCmd);
			   	if (client.syncStart()!=1)
				{
				    Log.i("WsTimer", "SET_LOCATION: failed");
				}
			}
			},"syncMyLocToServer");
			
			thread.start();		
			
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
		
		// Returns true for Back and Menu even when the button is hidden or disabled and nothing
		// runs; any other key goes to the superclass.
		boolean result = true;

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			// Back and Menu reuse the on-screen buttons' listeners, so a key press behaves exactly
			// like a tap and is ignored while the button is hidden or disabled.
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			CompositeButton btnOption = (CompositeButton) view
					.findViewById(R.id.btn_about);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				View.OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnOption);
			}
		}
		else {
			result = super.onKeyPressed(keyCode, event);
		}

		return result;

	}
		
}
