/*
 * Checks a web service for newer program and data downloads and for voice-recognition database
 * downloads, then moves the user to a result, download or settings screen. checkNewVersion builds
 * a worker Runnable that clears the shared static download list and refills it from up to two
 * synchronous web calls, guarded by a one-permit semaphore. In the foreground the worker runs
 * through the internet-connecting controller together with a follow-up step and a cancel step. In
 * the background it runs on a plain thread. Results reach the UI as messages to a static Handler
 * that picks the next layout. The list, flags and active group are static, so they are shared
 * across instances and read by the "no update" screen.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIWebBrowserInApp;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIVersionUpdateCheck extends UIControl{

	/**
	 * Records where the current check was started; UIVersionUpdateNo reads it through
	 * getActiveGroup to choose its back target.
	 */
	public static final int ACTIVE_GROUP_FROM_HOME = 0;
	static final int ACTIVE_GROUP_FROM_UPDATE_CHECK = 1; 
	public static final int ACTIVE_GROUP_FROM_NAVI_MAIN = 2;
	public static final int ACTIVE_GROUP_FROM_NAVI_MENU = 3;
	
	/**
	 * Filled by the worker thread and read by the handler and the download screens; it is cleared
	 * at the start of every check.
	 */
	static ArrayList<ListItem> mDownloadList = new ArrayList<ListItem>();
	/**
	 * Set when a background result arrived while home was not showing, so showVersionUpdate can
	 * replay it later.
	 */
	static boolean mIsUpdateChecked = false;
	/**
	 * One permit, so a second check waits until the first has released before it clears and
	 * refills the shared list.
	 */
	private static Semaphore mSp = new Semaphore(1);
	private static int mActiveGroup = ACTIVE_GROUP_FROM_UPDATE_CHECK;
	private static String mWSResult = null;
	private static String mDataVersionName;
	private static String mSwVersionName;
	/**
	 * True when the main update call did not return 1 or its JSON could not be read; the
	 * voice-recognition call never sets it.
	 */
	private static boolean mCheckFailed = false;
	
	/**
	 * Copies of the checkNewVersion arguments, kept in fields so the Runnables built there can
	 * read them.
	 */
	private boolean mCheckMainUpdate;
	private boolean mCheckVRUpdate;
	private boolean mOnBackground;

	public static final int MSG_CHECK_NAVIKING_UPDATE = 1;
	public static final int MSG_CHECK_NAVIKING_UPDATE_BACKGROUD = 2;
	public static final int MSG_DOWNLOAD_VR_DB = 3;
	
	/**
	 * Created with the no-argument constructor, so it delivers messages on the looper of the
	 * thread that first loads this class.
	 */
	private static Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_CHECK_NAVIKING_UPDATE:
				// On failure it goes back to the settings screen; otherwise parseQueryUpdateData
				// chooses the no-update or the update-list layout.
				SceneManager.setUIView(mCheckFailed ? R.layout.setting_main : parseQueryUpdateData());
				break;
			case MSG_CHECK_NAVIKING_UPDATE_BACKGROUD:
				// A background result only changes the screen while home is showing; otherwise it
				// is remembered for showVersionUpdate.
				if(SceneManager.getCurrentViewLayoutResId() == R.layout.home)
				{
					mIsUpdateChecked = false;
					SceneManager.setUIView(parseQueryUpdateData());					
				}
				else
				{
					mIsUpdateChecked = true;
				}
				break;
			case MSG_DOWNLOAD_VR_DB:
				if(mDownloadList.size() > 0)
				{
					// Converts the first item's size to whole MB, truncating. For example,
					// 52428800 becomes 50; other items' sizes are not checked.
					final int dSize = mDownloadList.get(0).getDownloadSize()/1048576;
					// Needs three times the size free, so 50 MB requires 150 MB, which matches the
					// size shown in the message below.
					if(CheckAvailSpaceEnough(dSize))
					{
			        	UIUpdateDownloadProcess control = (UIUpdateDownloadProcess) SceneManager
			        			.getController(R.layout.update_download_process);
			        	control.setDownloadList(mDownloadList);
						SceneManager.setUIView(R.layout.update_download_process);
					}
					else
					{
						Activity act = SceneManager.getActivity();
						final UIMessage msgDialog = new UIMessage(act);
						msgDialog.setMessageTitle(act.getString(R.string.vr_txt_msg_available_space_not_enough_title));
						msgDialog.setMessageBody(
								String.format(act.getString(R.string.version_update_check_msg_available_space_not_enough1), DataDirectoryHelper.GetDataPath()) + 
								"\n\n" + 
								String.format(act.getString(R.string.version_update_check_msg_available_space_not_enough2), dSize*3));
						msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
						msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
						msgDialog.show();	
						
						// -1 means there is no layout to return to, and then the close button
						// keeps the dialog's own handling.
						if(VRUtils.activelayoutID != -1)
						{
						msgDialog.setNegativeButtonListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// Returns to the remembered layout and resets the marker, so it is
								// used only once.
								SceneManager.setUIView(VRUtils.activelayoutID);
								VRUtils.activelayoutID = -1;
								msgDialog.hide();
								}
						});
						}
						
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private byte mbWsResult;
	UIInternetConnecting mWebConn;
	
	/**
	 * Wires the screen's buttons: home, back to settings, a foreground update check, and an in-app
	 * browser page.
	 */
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view
				.findViewById(R.id.btn_back);
		CompositeButton btnUpdate = (CompositeButton) view
				.findViewById(R.id.update_btn_check);
		CompositeButton btnTrailerN5 = (CompositeButton)view
				.findViewById(R.id.update_btn_trailer_n5);

		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		btnUpdate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_versionupdatecheck
						, R.string.ga_action_update_check, null, null);
				// Always checks the main update; the voice-recognition check is included only when
				// AuthManager allows voice navigation.
				checkNewVersion(true, AuthManager.CheckVoiceNavi(activity), false);
			}
		});
		
		btnTrailerN5.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_versionupdatecheck
						, R.string.ga_action_n5_update, null, null);

				UIWebBrowserInApp control = (UIWebBrowserInApp) SceneManager.getController(
						R.layout.activity_webbrowser);
				control.setWebUrl("http://www.maker.example/products-live/n3-update.html");
				SceneManager.setUIView(R.layout.activity_webbrowser);
				}
			
		});

	}
	/**
	 * Performs no parsing; the worker has already built the list. It hands the list to the
	 * update-list controller when it is non-empty and returns the layout id to show.
	 */
	static int parseQueryUpdateData() {
		
		// parsing data
		int resultLayout;
		if (mDownloadList.size() == 0) {
			resultLayout = R.layout.version_update_no;
		} else {
			UIVersionUpdateYes1 control = (UIVersionUpdateYes1) SceneManager.getController(
					R.layout.version_update_yes1);
			control.setCheckResult(mDownloadList);
			resultLayout = R.layout.version_update_yes1;
		}
		
		return resultLayout;
	}
	
	/**
	 * Sets the per-call options and builds three Runnables: the worker, a follow-up that posts the
	 * result message, and a cancel step. Background calls start the worker on a new thread;
	 * foreground calls hand all three to the connecting screen.
	 */
	public void checkNewVersion(boolean checkMainUpdate, boolean checkVRUpdate, boolean onBackground)
	{
		mCheckMainUpdate=checkMainUpdate;
		mCheckVRUpdate=checkVRUpdate;
		mOnBackground=onBackground;
		// Skips the voice-recognition check whenever IsNotShowVR is true, even if it was
		// requested.
		if (VRUtils.IsNotShowVR(activity))
		{
			mCheckVRUpdate=false;
		}
		
		// Background checks mark home as the origin; onEnter resets this when the update-check
		// screen itself is entered.
		if(onBackground)
		{
			mActiveGroup = ACTIVE_GROUP_FROM_HOME;
		}
	    
        Runnable exec = new Runnable() {
	        @Override
	        public void run() {
	            
	        	try {
	        		mSp.acquire();
	        		GeoBotWSClient client;
		        	WebServiceCommand cmd;
	        		// Resets the shared results before each run, so items from an earlier check
	        		// never carry over.
	        		mDownloadList.clear();
	        		mIsUpdateChecked=false;
	        		mCheckFailed = false;
	        		
	        		if (mCheckMainUpdate)
	        		{
			        	client = new GeoBotWSClient();
			        	cmd = new WebServiceCommand(WebServiceCommand.GEOBOT_UPDATE_NEW);
			        	// Refreshes the program and data version strings that are sent with the
			        	// request.
			        	getVersionString(activity);
			            if (DebugHelper.IS_USING_FAKE_DB_VER_AND_)
			        		mDataVersionName = "20140224;1.15.2.24;1.11.4.12";
			        	cmd.setProgramVersion(mSwVersionName);
			        	cmd.setDataVersion(mDataVersionName);
			            client.setCommand(cmd);
			            mbWsResult = client.syncStart();
			            // A result of 1 means success; any other value marks the check as failed
			            // and skips parsing.
			            mCheckFailed = mbWsResult != 1;
			            if (mbWsResult == 1) {
				            JSONArray jsonArray;

				            try {
				            	
				            	// Expects an array whose first object holds a "Table_Version"
				            	// array, with one row per available download.
				            	jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("Table_Version");
		
				            	for (int i = 0; i < jsonArray.length(); i++) {
				            		JSONObject jsonObj = jsonArray.getJSONObject(i);
				            	
				            		int size = jsonObj.getInt("Size");
				            		// Size is treated as bytes and shown in KB or MB. For example,
				            		// 3145728 gives 3072.0, which is above 1024, so it is shown as
				            		// "3.00" MB; 512000 gives 500.0, shown as "500" KB.
				            		double dSize = size/1024.0;
				            		String strSize ;
				            		String strUnit ;
				            		String strWifi = "";
				            		boolean isCheck = true;
				            		if(dSize > 1024)
				            		{
				            			dSize = dSize / 1024;
				            			strSize = String.format("%4.2f",dSize);
				            			strUnit = "   MB";
				            			// Items above 100 MB get a Wi-Fi-only note appended to
				            			// their label.
				            			if(dSize > 100)
				            				strWifi = activity
				            						.getResources()
				            						.getString(R.string.version_update_check_wifi_only);
				            		}
				            		else
				            		{
				            			strSize = String.format("%d",(int)dSize);
				            			strUnit = "   KB";
				            		}

				            		
				            		ArrayList<String> urlList = new ArrayList<String>();
				            		urlList.add(jsonObj.getString("Website").trim());
				            		// Cate selects the label. Rows with any other category reach
				            		// continue, so they are never added and skip the rest of the
				            		// loop body.
				            		switch(jsonObj.getInt("Cate")){
				            		case 1:
				            	    	mDownloadList.add(new ListItem("主程式"+strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, isCheck, size, urlList));
				            			break;
				            		case 2:
				            			mDownloadList.add(new ListItem("地圖資料庫"+strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, isCheck, size, urlList));
				            			break;
				            		case 4:
				            			mDownloadList.add(new ListItem("公車資料庫"+strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, isCheck, size, urlList));
				            			break;
				            		case 6:
				            			mDownloadList.add(new ListItem("導航資料庫"+strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, isCheck, size, urlList));
				            			break;
				            		default:
				            			continue;
				            		}
				            				            	
				 
				            		if(DebugHelper.checkFakeDownload()){
				            			urlList.add("http://download.cds.hinet.net/?937CF9C48BFEBD3597A51F786AE6EE344579");
				            			mDownloadList.add(new ListItem("地圖資料庫Fake", "20120720", "640837233", "Mb",true,640837233,urlList));
				            		}
				            		
				            	}
				            	
				            	
				            	
				            } catch (JSONException e) {
				                // A parse error marks the check as failed, but items added before
				                // the error stay in the list.
				                e.printStackTrace();
				                mCheckFailed = true;
				            }
			            }
	        		}
	        		
	        		// Runs even when the main check failed; its own failure only leaves out the
	        		// voice-recognition item.
	        		if (mCheckVRUpdate)
	    	        {
	    	            // VR check
						client = new GeoBotWSClient();
			        	cmd = new WebServiceCommand(WebServiceCommand.VR_UPDATE);
			        	cmd.setVRDBVersion(VRUtils.GetAllVrEngineDataVersion(activity));
			            client.setCommand(cmd);
						mbWsResult = client.syncStart();
			            if (mbWsResult == 1) {
				                JSONArray jsonArray;
	
	
				                    try {
				                    	// Merges every row into one download item: sizes are
				                    	// summed, every Website URL is collected, and the version
				                    	// is the last six characters of the first row's Version.
				                    	jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("Table_Version");
				                    	int VRDBSize = 0;
				                    	String ver="";
				                    	ArrayList<String> urlList = new ArrayList<String>();
				                			for (int i = 0; i < jsonArray.length(); i++) {
					                    	JSONObject jsonObj = jsonArray.getJSONObject(i);
	
				                    	
					                    	int size = jsonObj.getInt("Size");
					                    	if(i == 0){
					                    		ver = jsonObj.getString("Version").trim();
					                    		ver = ver.substring(ver.length()-6);
					                    	}
					                    	
					                    	urlList.add(jsonObj.getString("Website").trim());
				                    		VRDBSize = VRDBSize+size;
	
				                			}
	
				                			// An empty table adds nothing, so the list only gains
				                			// an item when at least one row exists.
				                			if(jsonArray.length() > 0){
					                    	double dSize = VRDBSize/1024.0;
					                    	String strSize ;
					                		String strUnit ;
					                		String strWifi = "";
					                		boolean isCheck = true;
					                		if(dSize > 1024)
					                		{
					                			dSize = dSize / 1024;
					                			strSize = String.format("%4.2f",dSize);
					                			strUnit = "   MB";
					                			if(dSize > 100)
					                				strWifi = activity
					                						.getResources()
					                						.getString(R.string.version_update_check_wifi_only);
					                		}
					                		else
					                		{
					                			// Unlike the main loop, KB values here keep two
					                			// decimals, so 500.0 shows as "500.00".
					                			strSize = String.format("%4.2f",dSize);
					                			strUnit = "   KB";
					                		}
	
					            			mDownloadList.add(new ListItem("聲控資料庫"+strWifi, ver, strSize, strUnit, isCheck, VRDBSize, urlList));
				                			}
				                    	} catch (JSONException e) {
				                        e.printStackTrace();
				                    }
			                    }
	        		}
	
	        		// Only background runs post from here, and only when something is available
	        		// and the main check succeeded; foreground runs rely on postExec instead.
	        		if(mOnBackground && !mCheckFailed && mDownloadList.size() > 0)
	        		{
						Message msg = new Message();
						msg.what = MSG_CHECK_NAVIKING_UPDATE_BACKGROUD;
						mUpdateHandler.sendMessage(msg);
	        		}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					mSp.release();
			    }
	        }
        };
        

        // A voice-recognition-only check goes straight to the download step; every other
        // combination shows the check result.
        Runnable postExec = new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				
				if (!mCheckMainUpdate && mCheckVRUpdate)
				{
					msg.what = MSG_DOWNLOAD_VR_DB;
				}
				else
				{
					msg.what = MSG_CHECK_NAVIKING_UPDATE;
				}
				
				mUpdateHandler.sendMessage(msg);
			}
			
		};
		
		// Runs if the connecting screen is cancelled: a main check returns to settings, and a
		// voice-recognition-only check returns to the previous screen.
		Runnable cancel = new Runnable(){

			@Override
			public void run() {
				if (mCheckMainUpdate)
					SceneManager.setUIView(R.layout.setting_main);
				else
					UIVersionUpdateCheck.this.returnToPrevious();
			}
			
		};
	
		if(mOnBackground)
		{
			String threadName = "GeoBotUpdate";
	        Thread thread = new Thread(exec, threadName);
	        thread.start();	
		}
        else
        {

            mWebConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
        	// Also refreshes the version strings on the caller's thread before the connecting
        	// screen starts the worker.
        	getVersionString(activity);
        	mWebConn.setRunnables(exec, postExec, cancel);

        	mWebConn.start(); 

        }
	}
	
	
	// Requires three times the given size (in MB) to be free on the data path
	static boolean CheckAvailSpaceEnough(int mFileSize){
	
		// Free space in MB is the available blocks times the block size, computed in long. For
		// example, 10000 blocks of 4096 bytes is 40960000 bytes, which is 39 MB.
		File root = new File(DataDirectoryHelper.GetDataPath());
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		long availSpcae = availCount*blockSize/(1024*1024);
		// 3L widens the product to long before comparing.
		if(availSpcae >= mFileSize*3L){
		return true;
		}
		
		return false;
		}
	
	public static void setUpdateString(String strResult){
		mWSResult = strResult;
	}
	
	/**
	 * Replays a remembered background result after 1000 ms; the handler shows it only if home is
	 * current at that point.
	 */
	public static void showVersionUpdate(){
		if(mIsUpdateChecked){
			Message msg = new Message();
			msg.what = MSG_CHECK_NAVIKING_UPDATE_BACKGROUD;
			mUpdateHandler.sendMessageDelayed(msg,1000);
		}
	}
	
	/**
	 * Builds the "map;bus;routing" data version and reads the app version name. Missing map or
	 * routing text and a null bus version fall back to fixed defaults. Any exception is logged and
	 * leaves the earlier values in place.
	 */
	private void getVersionString(Context context){
		
		try {
			mSwVersionName = NaviKing.getAppVersionName(context);
			byte[] getVersion = BusNtvEngine.GetDataBaseVersion(
				DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
			String busVersion = "1.0.0.0";
			if (getVersion != null)
			{
				StringBuilder sb = new StringBuilder();
				// The four bytes are appended as signed Java byte values and joined with dots.
				sb.append(getVersion[0]).append(".");
				sb.append(getVersion[1]).append(".");
				sb.append(getVersion[2]).append(".");
				sb.append(getVersion[3]);
				busVersion = sb.toString();
			}
			String mapVersion = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
			if(mapVersion.length()==0)
				mapVersion = "20110101";

	   		String routingVer = RouteNtvEngine.GetVersionInfoInText(DataDirectoryHelper.GetNaviKingDataPath() + "routing_rule_ver.txt");
	   		if(routingVer.length()==0)
				routingVer = "1.0.0.0";
			
			mDataVersionName = new StringBuilder().append(mapVersion).append(";")
				.append(busVersion.toString()).append(";")
				.append(routingVer)
				.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		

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
		// Entering this screen directly marks the update-check screen as the origin for the
		// no-update screen's back button.
		mActiveGroup = ACTIVE_GROUP_FROM_UPDATE_CHECK;
	}

	
	public static int getActiveGroup(){
		return mActiveGroup;
	}

	public static int setActiveGroup(int activeGroup){
		mActiveGroup = activeGroup;
		return mActiveGroup;
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	/**
	 * The back key runs the back button's own listener, so both paths lead to the same screen.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		
		boolean result = true;
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);			
			OnClickListener ClickListener=btnBack.getOnClickListener();
			if (ClickListener!=null) ClickListener.onClick(btnBack);
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
			break;
		}
		

		return result;
	}

}
