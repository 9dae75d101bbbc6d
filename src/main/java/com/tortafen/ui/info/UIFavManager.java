/*
 * Screen controller that backs up, restores and wipes the local favorites list. Backup and restore
 * first check the SDK level and a stored login id, turning that id into a token kept in
 * m_FacebookId. A missing id sends the user to the login screen with the pending action instead.
 * Each network call hands three runnables to the shared connecting screen: Exec sends the command
 * and stores the status in mWsResult, postExec reads that status and the reply to pick a dialog,
 * and cancel returns here. Restore asks for confirmation before the downloaded array is written
 * into the local database.
 */
package com.tortafen.ui.info;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.jni.FBToken;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIFavManager extends UIControl {
	/**
	 * Holds the raw stored id only briefly; once isFBaccountExist or setFacebookId succeeds it
	 * holds the token sent with both web commands.
	 */
	private String m_FacebookId;
	private String m_uploadstring;
	/**
	 * Upload time read from the first restored favorite, which is also saved through
	 * SettingsManager.
	 */
	private String m_uploadtime;
	private String m_uploadtimelocal;
	
	/**
	 * Reply text the upload must return, together with a WS_OKAY status, to count as a successful
	 * backup.
	 */
	private final String RESP_SUCCESS = "1";
	private final boolean bEncryptFBID = true;
	private FavListDBAdapter mAdapter;
	
	/* Components */
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnFavBackup;
	private CompositeButton mBtnFavRecovery;
	private CompositeButton mBtnFavDelete;
	/**
	 * Set by each Exec runnable and read by the matching postExec, so the status is only current
	 * if postExec runs after Exec has finished.
	 */
	private byte mWsResult;
	private final static String TAG = "UIFavManager";
	
	/**
	 * Pixel sizes for dialog title and body text; they stay at 1 until init calls initMsgTextSize.
	 */
	private int msgBodyTitleSize;
	private int msgBodyTextSize;
	/**
	 * Restored favorites array, filled in recoveryFavlist's postExec and again by recoveryFavDB;
	 * the confirm button writes whatever it holds when pressed.
	 */
	private JSONArray mJsonArrayFav;
	
	public UIFavManager(){
		m_FacebookId="";
		m_uploadstring = "";
		m_uploadtime = "";
		m_uploadtimelocal = "";
		msgBodyTitleSize = 1;
		msgBodyTextSize = 1;
	}
	
	@Override
	protected void init() {
		Log.d(TAG, "init");
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnFavBackup = (CompositeButton)view.findViewById(R.id.btn_fav_backup);
		mBtnFavRecovery = (CompositeButton)view.findViewById(R.id.btn_fav_recovery);
		mBtnFavDelete = (CompositeButton)view.findViewById(R.id.btn_fav_delete);
		// The layout is shared with UIInfoFavManager, whose clear-all button calls that activity.
		view.findViewById(R.id.btn_clear_all).setVisibility(View.GONE);
		// One adapter is shared by every action, and each use opens and closes it around its own
		// database work.
		mAdapter = new FavListDBAdapter(activity);
		
		/* Set Listener */
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "mBtnHome");
				SceneManager.setUIView(R.layout.home);
			}
			
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "mBtnBack");
				SceneManager.setUIView(R.layout.info_fav_list);
			}
		});
		
		mBtnFavBackup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "Start to backup favorit list");
				// Below API 8 only a notice is shown. Otherwise a missing login sends the user to
				// the login screen with ACTIVE_FAV_MANAGER_UPLOAD instead of uploading.
				if(!CheckAndroidVersion()){
					// The negative button of this notice only dismisses it, so the user stays on
					// this screen.
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
					msgDialog.setMessageTitle(activity.getString(R.string.info_fav_backup));
					msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							msgDialog.dismiss();
						}
					});
					msgDialog.show();
				}else if(isFBaccountExist(UIFBLogin.ACTIVE_FAV_MANAGER_UPLOAD))
				uploadFavlist();					
			}
			
		});
		
		mBtnFavRecovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.i(TAG, "Start to recovery favorit list");
				// Same check as backup. ACTIVE_FAV_MANAGER_RECOVERY is passed to the login screen when
				// no account is stored.
				if(!CheckAndroidVersion()){
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
					msgDialog.setMessageTitle(activity.getString(R.string.info_fav_recovery));
					msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							msgDialog.dismiss();
						}
					});
					msgDialog.show();
				}else if(isFBaccountExist(UIFBLogin.ACTIVE_FAV_MANAGER_RECOVERY))
				recoveryFavlist();					
			}
		});
		
		// Delete needs neither the SDK check nor a stored login, unlike backup and recovery.
		mBtnFavDelete.setOnClickListener(onClickDelAll);
		     
		initMsgTextSize();	
	}

	/**
	 * True when the device reports SDK level 8 (FROYO) or higher; for example level 7 returns
	 * false and the caller shows the unsupported notice.
	 */
	protected boolean CheckAndroidVersion(){
		/*Check the device sdk version is over 2.2(SDK:8)*/
		if(Utils.GetSdkVersion()<Build.VERSION_CODES.FROYO){
			return false;
		}else{
		    return true;
		}
	}
	
	@Override
	protected void loadSubViews() {
		Log.d(TAG, "loadSubViews");
		
	}

	@Override
	protected void unloadSubViews() {
		Log.d(TAG, "unloadSubViews");

	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		Log.d(TAG, "onEnter");
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		Log.d(TAG, "onExit");

	}
	
	protected void initMsgTextSize(){
		Resources res = activity.getResources();
		this.msgBodyTitleSize = res.getDimensionPixelSize(R.dimen.px_title_size);
		this.msgBodyTextSize= res.getDimensionPixelSize(R.dimen.px_content_size);		
	}

	/**
	 * Returns true only when a stored id exists and its token is made, leaving the token in
	 * m_FacebookId. If the token call throws, the error is logged, false is returned and
	 * m_FacebookId keeps the raw id. With a null or empty id it records action for the login
	 * screen, switches to it and returns false, so the caller's action waits for the login flow.
	 */
	protected boolean isFBaccountExist(int action){
		boolean result=false;
		m_FacebookId=SettingsManager.GetFBLogInId(activity);								
		if(m_FacebookId!=null&&m_FacebookId.length()>0){
			if(DebugHelper.DEBUG) Log.d( TAG ,"m_FacebookId"+ m_FacebookId);						
			try{	
				m_FacebookId=FBToken.stringTokenWithFBID(m_FacebookId);
				result=true;

			}catch(Exception e)
			{
				Log.e(TAG, "Facebook encrypt Fail! " + e);
			}
		}else{
			Log.i(TAG, "UIFBLogin");
			UIFBLogin controller = (UIFBLogin)SceneManager.getController(R.layout.info_fb_login);
			UIFBLogin.setCallActive(action);
			SceneManager.setUIView(R.layout.info_fb_login);			
		}
		return result;
	}

	/**
	 * Rebuilds m_uploadstring from the database; the adapter is opened first and closed after, so
	 * each call leaves it closed.
	 */
	protected void updateUploadInfo() {
		m_uploadstring = "";
		mAdapter.open();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		m_uploadtimelocal = formatter.format(new Date(System.currentTimeMillis())) ;
				
		m_uploadstring = mAdapter.getUploadFavJson();		
		if(DEBUG){
			Log.d(TAG, "Upload JsonFav:"+m_uploadstring);
		}	
		mAdapter.close();	
	}
	
	/**
	 * Does nothing when the favorites JSON is empty: no request is made and no dialog is shown.
	 * Exec runs UPLOAD_FAV_LIST, postExec reports the result, and cancel returns to this screen.
	 */
	protected void uploadFavlist(){
		updateUploadInfo();	
		if(!m_uploadstring.equals("")){
			final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
			final GeoBotWSClient client = new GeoBotWSClient();
			final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.UPLOAD_FAV_LIST);
	
			Runnable Exec = new Runnable() {
				public void run() {		
					// The upload string and token are read when Exec runs, not when the runnable
					// is built.
					cmd.setJUploadFavstring(m_uploadstring, m_FacebookId);
					client.setCommand(cmd);
					mWsResult = client.syncStart();
				}
			};			
			
			Runnable postExec = new Runnable() {
				public void run() {
					// Any other status, or an OK status with a different reply, falls through to
					// the generic connection message below.
					if (mWsResult == GeoBotWSClient.WS_OKAY && cmd.getRespString().equals(RESP_SUCCESS) ){	//Internet is ok
						// The connecting view is hidden in both branches before a dialog appears.
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						final Resources res = activity.getResources();
						final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
						msgDialog.setMessageTitle(res.getString(R.string.info_fav_backup_fav_title));
						msgDialog.setMessageBody(res.getString(R.string.info_fav_backup_fav_success), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, Color.TRANSPARENT, res.getColor(R.color.header_title_color), msgBodyTitleSize);
						msgDialog.setMessageBodyText(res.getString(R.string.info_fav_backup_fav_success_tip), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, Color.TRANSPARENT, res.getColor(R.color.header_title_color), msgBodyTextSize);
						msgDialog.setNegativeButtonListener(new View.OnClickListener(){
							public void onClick(View v) {
								msgDialog.dismiss();
								// Closing the success dialog leaves this screen for the favorites
								// list.
								SceneManager.setUIView(R.layout.info_fav_list);
							}
						});
					
						msgDialog.show();	
	
					}else{
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						final Resources res = activity.getResources();
						final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);					
						msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
						msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
						msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, Color.TRANSPARENT);
						msgDialog.show();
					}
				}
			};
			
			Runnable cancel = new Runnable() {
				@Override
				public void run() {
					SceneManager.setUIView(R.layout.info_fav_manager);
				}
			};
			
			webConn.setRunnables(Exec, postExec, cancel);
			
			webConn.start();
		}
				
	}
		
	/**
	 * Reads the "Favorites" field, which holds the array as a JSON string, and parses it again; an
	 * empty array shows nothing. Otherwise the first entry's UploadTime is shown and saved in
	 * settings before the user answers, so cancelling still keeps the saved time, and only the
	 * confirm button replaces the local list.
	 */
	private void recoveryFavDB(JSONObject JSonRecoveryFav) throws JSONException{
		final String respJsonArraystring = JSonRecoveryFav.getString("Favorites");			
		mJsonArrayFav = new JSONArray(respJsonArraystring);        
        final int size = mJsonArrayFav.length();			
		if( size > 0){
			Resources res = activity.getResources();
        	m_uploadtime = mJsonArrayFav.getJSONObject(0).getString("UploadTime");
        	String strRecoveryTip = res.getString(R.string.info_fav_recovery_fav_confirm_time) + m_uploadtime;
   		    // Cuts the last three characters of tip plus time, so a time ending in 10:15:30 is
   		    // shown ending in 10:15.
   		    strRecoveryTip = strRecoveryTip.substring(0, strRecoveryTip.length()-3);
   		    
        	m_uploadtime = mJsonArrayFav.getJSONObject(0).getString("UploadTime");		    
        	SettingsManager.setFavUploadtime(activity, m_uploadtime );      	
   		    
   		    final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery_fav_title));
			msgDialog.setMessageBody(strRecoveryTip, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, Color.TRANSPARENT, res.getColor(R.color.header_title_color), msgBodyTitleSize);
			msgDialog.setMessageBodyText(res.getString(R.string.info_fav_recovery_fav_tip), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, Color.TRANSPARENT, res.getColor(R.color.nDarkYellow), msgBodyTextSize);
			msgDialog.setPositiveButtonListener(new View.OnClickListener(){
				public void onClick(View v) {					
					msgDialog.dismiss();
					// The whole array is written inside one open and close of the adapter.
					mAdapter.open();
					mAdapter.recoveryFavDB(mJsonArrayFav);
					mAdapter.close();
					final Resources resFinish = activity.getResources();
					final UIMessage msgDialogFinish = new UIMessage(activity, UIMessage.DIALOG_CLOSE);					
					msgDialogFinish.setMessageTitle(resFinish.getString(R.string.info_fav_recovery));
		        	msgDialogFinish.setMessageBody(resFinish.getString(R.string.info_fav_recovery_fav_success), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, Color.TRANSPARENT, resFinish.getColor(R.color.header_title_color), msgBodyTitleSize);
					// In the finish dialog, negative goes to the favorites list and positive back
					// to this manager screen.
					msgDialogFinish.setNegativeButtonListener(new View.OnClickListener(){
						public void onClick(View v) {
							msgDialogFinish.dismiss();
							SceneManager.setUIView(R.layout.info_fav_list);
						}
					});
		        	msgDialogFinish.setPositiveButtonListener(new View.OnClickListener(){
						public void onClick(View v) {									
							msgDialogFinish.dismiss();
							SceneManager.setUIView(R.layout.info_fav_manager);
						}
					});
		        	msgDialogFinish.show();	
				}
			});
			msgDialog.show();	
		}
	}
	
	/**
	 * After confirmation every favorite entry is removed, the login screen's action is set to
	 * ACTIVE_FAV_EMPTY, and the empty-list view is shown.
	 */
	private View.OnClickListener onClickDelAll = new View.OnClickListener(){
		public void onClick(View v) {
			Log.d(TAG, "onClickDelAll");
			final Resources res = activity.getResources();
			final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			dialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
			dialog.setMessageBody(activity.getString(R.string.share_delete_all), Gravity.CENTER, Color.TRANSPARENT,
								   res.getColor(R.color.header_title_color), msgBodyTitleSize);
			dialog.setPositiveButtonListener(new View.OnClickListener(){
				public void onClick(View v) {	
					// The database is cleared before the dialog closes and before the screen
					// changes.
					mAdapter.open().removeAllEntries(true);
					mAdapter.close();
					dialog.dismiss();
					UIFBLogin controller = (UIFBLogin)SceneManager.getController(R.layout.info_fb_login);
					UIFBLogin.setCallActive(UIFBLogin.ACTIVE_FAV_EMPTY);
					SceneManager.showUIView(R.layout.info_fav_empty);
			}});
			dialog.show();
		}
	};
	
	/**
	 * Tokenizes the given id directly; unlike isFBaccountExist, an exception from FBToken is not
	 * caught here and reaches the caller.
	 */
	public void setFacebookId(String facebookId)
	{
		this.m_FacebookId=facebookId;
		this.m_FacebookId=FBToken.stringTokenWithFBID(m_FacebookId);
	}
			
	/**
	 * Fetches the backup with RECOVERY_FAV using the token id. An empty or unreadable reply
	 * shows the "no backup" message; otherwise the first response object is handed to
	 * recoveryFavDB.
	 */
	public void recoveryFavlist(){	
			final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
			final GeoBotWSClient client = new GeoBotWSClient();
			final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.RECOVERY_FAV);
			Runnable Exec = new Runnable() {
				public void run() {
					// m_FacebookId is read when Exec runs, so it must already hold the token from
					// isFBaccountExist or setFacebookId.
					cmd.setFacebookID(m_FacebookId);
					client.setCommand(cmd);			
					mWsResult = client.syncStart();
				}
			};
			
			Runnable postExec = new Runnable() {
				public void run() {
					if (mWsResult == GeoBotWSClient.WS_OKAY ){
						// This parse only counts entries; recoveryFavDB parses the same response
						// object again for the dialog.
						int fav_size = 0;
						try {	//Check recovery favorites size is 0 or not
							    final String respJsonArraystring = cmd.getRespJsonArray().getJSONObject(0).getString("Favorites");			
								mJsonArrayFav = new JSONArray(respJsonArraystring);
								fav_size = mJsonArrayFav.length();
						} catch (JSONException e) {
								Log.e("TAG", "Get recovery favorite response error! "+e);
						}
						if ( fav_size == 0 ){
							Resources res = activity.getResources();
							final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);					
							msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery));
				        	msgDialog.setMessageBody(res.getString(R.string.info_fav_no_backup_fav_file), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				        	msgDialog.setNegativeButtonListener(new View.OnClickListener(){
								public void onClick(View v) {
									// In this branch the connecting view stays visible until the
									// dialog is closed, while the other branches hide it first.
									SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
									msgDialog.dismiss();
									SceneManager.setUIView(R.layout.info_fav_manager);
								}
							});
				        	msgDialog.show();	
						}else{
							try { 
								// A JSONException from the second parse is only printed, so no
								// dialog appears and the connecting view is already hidden.
								SceneManager.hideUIView(R.layout.weblocation_internet_connecting);								
								recoveryFavDB(cmd.getRespJsonArray().getJSONObject(0));	
					        } catch (JSONException e) { 
					                e.printStackTrace();   
					        }  
						}
					}else{					
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						Resources res = activity.getResources();
						UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);					
						msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
			        	msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
			        	msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, Color.TRANSPARENT);
			        	msgDialog.show();			
					 }		        		         
				}					
			};
	
			final Runnable cancel = new Runnable() {
				@Override
				public void run() {

					// Cancel returns to this manager screen, as in upload.
					SceneManager.setUIView(R.layout.info_fav_manager);
				}
			};
			
			webConn.setRunnables(Exec, postExec, cancel);
			
			webConn.start();
			
		}
	
}
