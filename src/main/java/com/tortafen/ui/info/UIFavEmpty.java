/*
 * Offers recovery of the favourites list from a web backup tied to the user's Facebook login. The
 * recovery button first requires SDK version 8 or later. isFBaccountExist then reads the stored
 * login ID and turns it into a token in m_FacebookId, or sends the user to the Facebook login
 * screen. recoveryFavlist hands three runnables to the internet-connecting screen: one makes the
 * web call and keeps its result code, one reads the reply, and one returns here on cancel. A
 * non-empty reply goes to recoveryFavDB, which asks for confirmation before writing the favourites
 * into the local database.
 */
package com.tortafen.ui.info;

import android.content.res.Resources;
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
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIFavEmpty extends UIControl {
	private static final String TAG = "UIFavEmpty";
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnFavRecovery;
	private FavListDBAdapter mAdapter;
	/**
	 * Holds the token form of the Facebook ID once isFBaccountExist or setFacebookId has set it;
	 * the web command sends this value.
	 */
	private String m_FacebookId = "";
	/**
	 * Always true, so setFacebookId always tokenizes the ID it is given.
	 */
	private final boolean bEncryptFBID = true;
	/**
	 * Parsed favourites array, written by postExec and recoveryFavDB and read by the confirm
	 * listener when it fills the database.
	 */
	private JSONArray mJsonArrayFav;
	/**
	 * Pixel text sizes for dialogs; the initial 1 is replaced by initMsgTextSize at the end of
	 * init.
	 */
	private int msgBodyTitleSize = 1;
	private int msgBodyTextSize = 1;
	/**
	 * Result code written by the Exec runnable and compared with WS_OKAY in postExec.
	 */
	private byte mWsResult;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnFavRecovery = (CompositeButton) view.findViewById(R.id.btn_fav_recovery);
		mAdapter = new FavListDBAdapter(activity);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mBtnFavRecovery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Start to recovery favorit list");
				if(!CheckAndroidVersion()){
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
					msgDialog.setMessageTitle(activity.getString(R.string.info_fav_recovery));
					msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
						}
					});
					msgDialog.show();
				}else{
					// recoveryFavlist runs only when a login ID exists and tokenizing it
					// succeeded; otherwise isFBaccountExist has already navigated away or logged
					// the error.
					if (isFBaccountExist())
						recoveryFavlist();
				}				
			}
	    });
		
		initMsgTextSize();
	}
	
	/**
	 * True when the SDK version reported by Utils is 8 or higher; lower versions get the
	 * not-supported dialog.
	 */
	protected boolean CheckAndroidVersion(){
		boolean bResult = false;
		int sdkVersion = Utils.GetSdkVersion();
		if(sdkVersion >= 8)
			bResult = true;
		
		return bResult;
	}
	
	/**
	 * Returns true only when a stored login ID is non-empty and FBToken accepts it. If tokenizing
	 * throws, the error is logged, false is returned and m_FacebookId keeps the raw ID. With no
	 * stored ID, the login screen is marked to come back to this screen and is then shown.
	 */
	protected boolean isFBaccountExist(){
		boolean bExist = false;
		
		m_FacebookId = SettingsManager.GetFBLogInId(activity);
		if ((m_FacebookId != null) && (m_FacebookId.length() > 0)){
			try{
				m_FacebookId = FBToken.stringTokenWithFBID(m_FacebookId);
				bExist = true;
			}catch(Exception e){
				Log.e(TAG, "Facebook encrypt Fail! " + e);
			}
		}
		else{
			Log.i(TAG, "UIFBLogin");
			UIFBLogin controller = (UIFBLogin) SceneManager.getController(R.layout.info_fb_login);
			controller.setCallActive(UIFBLogin.ACTIVE_FAV_EMPTY);
			SceneManager.setUIView(R.layout.info_fb_login);
		}
		
		return bExist;
	}
	
	@Override
	protected void loadSubViews() {
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews() {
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
	
	/**
	 * Reads title and body text sizes from dimension resources; init calls it, so dialogs built
	 * later use these sizes.
	 */
	protected void initMsgTextSize() {
		Resources res = activity.getResources();
		msgBodyTitleSize = res.getDimensionPixelSize(R.dimen.px_title_size);
		msgBodyTextSize = res.getDimensionPixelSize(R.dimen.px_content_size);
	}
	
	/**
	 * Expects the object to hold a Favorites field whose value is a JSON array encoded as a
	 * string; an empty array shows no dialog.
	 */
	private void recoveryFavDB(JSONObject JSonRecoveryFav) throws JSONException {
		String respJsonArraystring = JSonRecoveryFav.getString("Favorites");
		JSonRecoveryFav.getString("Favorites");
		
		mJsonArrayFav = new JSONArray(respJsonArraystring);		
		final int size = mJsonArrayFav.length();
		if (size>0)
		{
			Resources res = activity.getResources();
			final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery_fav_title));
			// Shows the upload time of the first entry; the next line drops the last three
			// characters of the combined text before display.
			String strTemp = res.getString(R.string.info_fav_recovery_fav_confirm_time) + mJsonArrayFav.getJSONObject(0).getString("UploadTime");
			
			strTemp = strTemp.substring(0, strTemp.length() -3);
			msgDialog.setMessageBody(strTemp, Gravity.CENTER, Gravity.NO_GRAVITY, 
					res.getColor(R.color.header_title_color), msgBodyTitleSize);
			msgDialog.setMessageBodyText(res.getString(R.string.info_fav_recovery_fav_tip), Gravity.CENTER, Gravity.NO_GRAVITY,
					res.getColor(R.color.nDarkYellow), msgBodyTextSize);
			msgDialog.setPositiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
					
					// The adapter is opened only around the write and closed right after it.
					mAdapter.open();
					mAdapter.recoveryFavDB(mJsonArrayFav);
					mAdapter.close();
					
					Resources resFinish = activity.getResources();
					final UIMessage msgDialogFinish = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					msgDialogFinish.setMessageTitle(resFinish.getString(R.string.info_fav_recovery));
					msgDialogFinish.setMessageBody(resFinish.getString(R.string.info_fav_recovery_fav_success), Gravity.CENTER, 
							Gravity.NO_GRAVITY, resFinish.getColor(R.color.header_title_color), msgBodyTitleSize);
					// In the success dialog the negative button goes to the favourites list and
					// the positive one reloads this screen.
					msgDialogFinish.setNegativeButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialogFinish.dismiss();
							SceneManager.setUIView(R.layout.info_fav_list);
						}
					});
					msgDialogFinish.setPositiveButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialogFinish.dismiss();
							SceneManager.setUIView(R.layout.info_fav_empty);
						}
					});
					msgDialogFinish.show();
				}
			});
			
			// Declining returns to this screen without touching the database.
			msgDialog.setNegativeButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
					SceneManager.setUIView(R.layout.info_fav_empty);
				}
			});
			
			msgDialog.show();
		}
	}
	
	public void setFacebookId(String facebookId) {
		m_FacebookId = facebookId;
		if (bEncryptFBID)
			m_FacebookId = FBToken.stringTokenWithFBID(m_FacebookId);
	}
	
	public void recoveryFavlist()
	{
		// Client and command are final so the runnables can share them: Exec fills and sends the
		// command, and postExec reads its response.
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.RECOVERY_FAV);
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		Runnable Exec = new Runnable()
        {
	 	    @Override 
	 	    public void run()
	 	    {
	 	    	cmd.setFacebookID(m_FacebookId);
		    	client.setCommand(cmd);
	 	    	// postExec reads this result and the command's response, so it has to run after
	 	    	// this runnable.
	 	    	mWsResult = client.syncStart();
	 	    }
		};
		
		Runnable postExec = new Runnable()
        {
			@Override 
			public void run()
			{	
				// Only WS_OKAY counts as success; any other value hides the connecting view and
				// shows the connection message.
				if(mWsResult == GeoBotWSClient.WS_OKAY){
					// fav_size stays 0 when the reply cannot be parsed, so a malformed reply shows
					// the same no-backup dialog as an empty one.
					int fav_size = 0;
					
					try {
						String respJsonArraystring = cmd.getRespJsonArray().getJSONObject(0).getString("Favorites");						
						
						mJsonArrayFav = new JSONArray(respJsonArraystring);	
						fav_size = mJsonArrayFav.length();
					}
					catch(JSONException e){
						Log.e("TAG", "Get recovery favorite response error! "+e);
					}					
					
					if(fav_size == 0)
					{
						Resources res = activity.getResources();
						final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
						msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery));
						msgDialog.setMessageBody(res.getString(R.string.info_fav_no_backup_fav_file));						
						msgDialog.setNegativeButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// In this branch the connecting view is hidden only when the
								// dialog is closed, whereas the other branches hide it first.
								SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
								msgDialog.dismiss();
								SceneManager.setUIView(R.layout.info_fav_empty);
							}
						});
						
						msgDialog.show();
												
					}
					else
					{
						try {
							SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
							// Passes on the same first response object, so recoveryFavDB parses
							// Favorites a second time.
							recoveryFavDB(cmd.getRespJsonArray().getJSONObject(0));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				}
				else
				{
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					Resources res = activity.getResources();
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
					msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
					msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER, Gravity.NO_GRAVITY);
					msgDialog.show();
				}
			}
		};
		
		Runnable cancel = new Runnable()
        {
			@Override 
			public void run()
			{
				// On cancel the login screen is again marked to return here, and this screen is
				// shown.
				UIFBLogin controller = (UIFBLogin) SceneManager.getController(R.layout.info_fb_login);
				controller.setCallActive(UIFBLogin.ACTIVE_FAV_EMPTY);
				SceneManager.setUIView(R.layout.info_fav_empty);
			}
		};
		
		// The connecting screen receives the work, result and cancel runnables in that order, and
		// start hands control to it.
		webConn.setRunnables(Exec, postExec, cancel);
        webConn.start();
	}
}
