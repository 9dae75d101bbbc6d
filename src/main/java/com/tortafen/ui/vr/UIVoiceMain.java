/*
 * Runs the main voice-recognition screen: it sets up the speech engines, builds the spoken-word
 * grammar, and turns recognition results into commands or candidate lists. onEnter starts a
 * background thread that creates the VrSdk engine and the CNPRecog recognizer, calls
 * setCNPReocongArgument to register fixed commands plus favorite, history and contact names, and
 * then plays a spoken prompt. CNPHandler receives recognition results and maps the top N-best kind
 * to a list type. For close and navi-home it only plays a prompt and leaves mCmdType for
 * VrSDKHandler, which runs executeAction when playback ends; every other result goes to
 * executeAction on a worker thread. executeAction either performs a fixed command or fills up to
 * three rows and POIData entries for the vr_list screen. The favorite and history arrays are
 * static caches, rebuilt only when the VRUtils refresh flags ask for it.
 */
package com.tortafen.ui.vr;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilaren.debug.Debug;
import com.prilaren.utility.CNPMessage;
import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.Recognizer;
import com.prilaren.utility.VrSdk;
import com.tortafen.Device1License;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPoiName;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.VRMTOInfo;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.jni.VRRoadInfo;
import com.tortafen.jni.VRRoadNtvEngine;
import com.tortafen.model.POIData;
import com.tortafen.model.SmsFileData;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.UIFavList;
import com.tortafen.ui.info.UIHistoryList;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.ui.navi.DestOptionDialog;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListItem;
import com.velvalia.asr.HciCloudAsrApi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

public class UIVoiceMain extends UIVRControl
{
	private static final String TAG = "UIVoiceMain";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	/**
	 * Second counter that timeoutRunnable shows in the title. It is static, so its value is shared
	 * by every instance and is not reset when a new screen is created.
	 */
	private static int mTimer = 0;
	
	private static final int IC_LIST_SMALL_ADDRESS = R.drawable.icon_small_address;
	private static final int IC_LIST_SMALL_FRIENDS_ONLINE = R.drawable.icon_small_friends_online_off;
	/**
	 * Favorite and contact names of this length or longer stay out of the grammar, so a
	 * 29-character name is kept and a 30-character one is dropped.
	 */
	static final int MAX_FAV_LEN = 30;
	
	/**
	 * Receives messages from mCnpRecog through SetParam. onEnter creates it only when both it and
	 * the recognizer are null, so an existing recognizer keeps the handler it was given.
	 */
	public static CNPHandler mCnpHandler;
	/**
	 * Static cache of favorites, with the home entry first when one exists. setCNPReocongArgument
	 * reads its names into the grammar, and the FAVORITE branch of executeAction matches spoken
	 * names against the same list, so the two always agree. It is rebuilt only when
	 * VRUtils.mRefreshFav is set or the list is still null.
	 */
	private static ArrayList<POIData> mFavPoiDataArray;
	/**
	 * Static cache of history entries, refreshed under the same rule with VRUtils.mRefreshHistory.
	 * It supplies grammar words with type ID 5 and the candidates for the HISTORY branch of
	 * executeAction.
	 */
	private static ArrayList<POIData> mHistoryPOIDataArray;

	private ContactDBAdapter mContactAdapter;
	/**
	 * Filled during grammar building. The CONTACTS branch of executeAction walks this list, so
	 * setCNPReocongArgument must have run before a contact result arrives.
	 */
	ArrayList<ContactDBAdapter.Contact_Item> mContactItemArray;
	private HistoryListDBAdapter mHistoryAdapter;
	private ArrayList<ListItem> mListArray;
	private Cursor mMainCursor;
	private ArrayList<POIData> mPOIArray;
	private NaviManager naviMgr = NaviKing.naviManager;
	private FavListDBAdapter mFavAdapter = null;

	/**
	 * Command ID of the last recognition, or -1 when none is pending. It is written by CNPHandler
	 * and read by VrSDKHandler when playback ends with mFollow at FOLLOW_INIT.
	 */
	private int mCmdType = -1;
	/**
	 * Created once per instance in onEnter and passed to VRUtils.feedbackVoiceData each time a
	 * recognition ends.
	 */
	public HciCloudAsrApi mHciCloundAsrActivity = null;

	/**
	 * Engine-setup thread from onEnter. Null means no setup has been started. The close button and
	 * onExit join it, and onExit sets it back to null.
	 */
	private Thread thread;
	private TextView mTxtTitle;
	private VrSDKHandler mVrHandler;
		
	/**
	 * Each run hops to the UI thread, raises mTimer, shows it in the title and posts itself again
	 * after 1000 ms while mTimer is at most 6. Starting from 0, the title shows 1 through 7 and
	 * then stops, because 7 fails the check.
	 */
	Runnable timeoutRunnable = new Runnable() {
        public void run() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mTimer++;
                    mTxtTitle.setText("" + mTimer);
                    if (mTimer <= 6) {
                        mTxtTitle.postDelayed(this, 1000);
                    }
                }
            });
        }
    };
    
	@Override
	protected void init()
	{
		// Calls super.init first. findViews must run before setListener because the listeners
		// attach to the buttons that findViews assigns.
		PrintLog("VRManager" ,getClass().getSimpleName()+":init() ,Enter");
		super.init();
		
		findViews();
		setListener();

		PrintLog("VRManager" ,getClass().getSimpleName()+":init() ,Leave");
	}

	/**
	 * Every handler sets bBtnPressed before acting. The engine handlers pass this flag to
	 * CheckBreakHandler, so callbacks still queued are skipped once the user has pressed a button.
	 */
	private void setListener()
	{
		mBtnHome.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				bBtnPressed = true;
				UIVRControl.onBack2MainScreen(activity);
			}
		});
		
		mBtnClose.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				bBtnPressed = true;
				onBtnCloseListener();
			}
		});
		
		mBtnHelp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				bBtnPressed = true;
				SceneManager.setUIView(R.layout.vr_help);
			}
		});
	}

	private void findViews() 
	{
		// Assigns the button and title fields inherited from UIVRControl. mTxtTitle is the only
		// view field declared in this class.
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		mBtnHelp = (CompositeButton) view.findViewById(R.id.btn_help);
		mBtnVoiceCommand = (CompositeButton) view.findViewById(R.id.btn_voice_command);
		mTxtVoiceTitle = (TextView) view.findViewById(R.id.txt_voice_title);
		mTxtTitle = (TextView) view.findViewById(R.id.tv_vr_main_title); 
	}
	
	public View.OnClickListener getBtnCloseListener()
	{
		// Returns the close listener set in setListener. onKeyPressed calls it directly, so the
		// Back key takes the same path as the close button.
		return mBtnClose.getOnClickListener();
	}

	protected void onEnter() 
	{	
		// For these two version checks, a failed license check returns before super.onEnter runs,
		// and a closed VR flag switches to the home layout instead of starting voice control.
		if (AuthManager.CheckVersion(11) || AuthManager.CheckVersion(12))
		{
			if (Device1License.check(activity, DialogAgent.getSamsungWarnningBuilder(activity)) == false) return;

			if (Device1License.getSamsungVROpen() == false)
			{
				SceneManager.setUIView(R.layout.home);
				return;
			}
		}

		PrintLog("VRManager" ,getClass().getSimpleName()+":onEnter() ,Enter->mIsRotate ="+mIsRotate);
		
		super.onEnter();
		
		// The voice command button is disabled on every entry before its status is redrawn from
		// mIsRecording.
		mBtnVoiceCommand.setEnabled(false);

		if( DebugHelper.checkOpen() )
		{
			TextView txtDebug = (TextView) view.findViewById(R.id.txtDebug);
			txtDebug.setVisibility( CheckDebugOpen() ? View.VISIBLE : View.GONE );
		}
		
		changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording);
				
		// Created once and reused on later entries, so the engine created below always posts to
		// the same handler object.
		if (mVrHandler == null)
			mVrHandler = new VrSDKHandler();
		
		if (mCnpRecog == null && mCnpHandler == null)
			mCnpHandler = new CNPHandler();

		// Engine setup starts only when no setup thread exists, no VrSdk engine exists and no
		// dialog is showing, so entering again with an engine still alive does not build a second
		// one.
		if (thread == null && mVrSdk == null && !mIsDialogShow) 
		{
			String threadName = "VR-CNaviEngine";
						
			thread = new Thread(new Runnable() 
            {
				public void run() 
				{
					// Everything in this thread runs off the UI thread, which is why each UI
					// change below goes through activity.runOnUiThread.
					PrintLog("VRManager" ,getClass().getSimpleName()+":VR Engine initThread() ,Enter");
					// Engine setup runs off the UI thread. Progress shows here and is dismissed
					// once setup has succeeded or failed.
					activity.runOnUiThread(mShowProgress);

					// Start time for the init-time toast, which is shown only on the first run.
					long startTime = System.currentTimeMillis();
					
					UIVRControl.setIsDialogShow(false);

					// The language and the library and resource directories must be set before
					// setEngine. The recognizer and player are created only after that.
					mVrSdk = new VrSdk(activity, mVrHandler);
					mVrSdk.specifyLanguage(VrSdk.LANG_CHINESE, VrSdk.SUBLANG_CHINESE_TRADITIONAL);
					mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity));
					mVrSdk.setEngine();

					Log.d("VRManager" ,"UIVoiceMain,setEngine Done!");
					
					// The CNP recognizer and its grammar are built once. Later entries reuse the
					// existing mCnpRecog and skip setCNPReocongArgument.
					if( mCnpRecog == null )
					{					
						mCnpRecog = new CNPRecog(activity);
						
						mCnpRecog.SetCnpPath( DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity) );
						// Hands mCnpHandler to the recognizer, so recognition messages come back
						// to CNPHandler.
						mCnpRecog.SetParam(mCnpHandler, 10000);

						Log.d("VRManager" ,"UIVoiceMain,start load CNaviPro Commnad!");
						
						// If the grammar cannot be built, the progress is dismissed and the thread
						// returns before the recognizer or TTS player is created.
						if(!setCNPReocongArgument( mCnpRecog ))
						{ 
							showToast("CNaviPro:setCNPReocongArgum Failed!",TOAST_STATE_DEBUG);
							activity.runOnUiThread(mDismissProgress);
							return;
						}
						
						mCnpRecog.setTimeout(5000, 2000);
					}

					Log.d("VRManager" ,"UIVoiceMain,end load CNaviPro Commnad!");
					// Both create calls report success as 0. Either failure dismisses the progress
					// and ends the thread without playing a prompt.
					if ( mVrSdk.createRecognizer() != 0 ) 
					{
						showToast("VStar:Create recognizer fail",TOAST_STATE_DEBUG);
						activity.runOnUiThread(mDismissProgress);
						Log.v("VRManager" ,"UIVoiceMain,Create recognizer fail.");
					} 
					else if ( mVrSdk.createPlay() != 0 ) 
					{
						showToast("VStar:Create TTS fail.",TOAST_STATE_DEBUG);
						activity.runOnUiThread(mDismissProgress);
						Log.v("VRManager" ,"UIVoiceMain,Create TTS fail.");
					} 
					else 
					{						
						long endTime = System.currentTimeMillis(); 
						
						// mIsRunOnce is true on the first run. That run shows the timing toast and
						// plays the where-to-go prompt; later runs play the please-speak-again
						// prompt. The flag is cleared right after.
						if( mIsRunOnce )
						{
							showToast("VR-Engine init time :"+ String.valueOf( ( endTime - startTime)/1000.0 ) +"s",
										TOAST_STATE_DEBUG);
						}
						
						activity.runOnUiThread(mDismissProgress);
						
						String TTSString,TTSWaveFile;
						Log.d("VRManager" ,"UIVoiceMain,Start to play tts");
						if( !mIsRunOnce )
						{							
							TTSString =  TTS_HINT_PLEASE_SPEAK_AGAIN;
							TTSWaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_02_ENTER_AGAIN);
						}
						else
						{							
							// With no navigation targets set, the plain where-to-go wave set is
							// used; otherwise the variant set is used.
							boolean bNoTarget = ( DestOptionDialog.GetNaviTargetCount() == 0 );
							
							TTSString =  TTS_HINT_PLEASE_SPEAK;
							TTSWaveFile = bNoTarget ? VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_02_WHERE_TO_GO) 
													: VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_02_WHERE_TO_GO_A) ;
						}
						
						mIsRunOnce = false;
					
						// Only one prompt form survives: in wave mode the text is cleared, and
						// otherwise the wave path is cleared, so playTTSRecong receives one empty
						// argument.
						if( VRUtils.bWaveTTSEnabled )
							TTSString = "";
					
						if( !VRUtils.bWaveTTSEnabled )
							TTSWaveFile = "";						
											
						playTTSRecong( TTSString ,TTSWaveFile );
						PrintLog("VRManager" ,getClass().getSimpleName()+":VR Engine initThread() ,Leave");
					}
				}		
			}, threadName);
			thread.start();
		}	
		
		PrintLog("VRManager" ,getClass().getSimpleName()+":onEnter() ,Leave");
		
		// The cloud ASR helper is created once and reused for each call to feedbackVoiceData.
		if(mHciCloundAsrActivity==null)
		{
			mHciCloundAsrActivity = new HciCloudAsrApi( NaviKing.getInstance());
		}
	}

	/**
	 * Builds two parallel strings: the words, separated by '\0', and their type IDs, joined by
	 * '&', so the k-th word pairs with the k-th ID. For example, close words {"A","B"} and home
	 * word {"C"} give "A\0B\0C" and "52&52&51", which become [52,52,51]. The method returns false
	 * when history loading fails, Init throws NullPointerException, or Init reports an error.
	 */
	private boolean setCNPReocongArgument( CNPRecog _CnpRecog ) 
	{
		PrintLog("VRManager" ,getClass().getSimpleName() + ":setCNPReocongArgument() ,Enter");

        StringBuilder NewWords = new StringBuilder();
        StringBuilder NewWordsTypeID = new StringBuilder();
       
        // Only the first close word is written without a leading separator. Every later word and
        // ID, including all words from the other groups, is prefixed with '\0' or '&'.
        boolean bAddSymbol = false;

        // These lists are reallocated on each grammar build. Only the close, home, navi-home, help
        // and back-to-navi lists are filled below.
        mBackToNaviWords = new ArrayList<String>();
        mStrCategory = new ArrayList<String>();
        mStrPOIClassArr = new ArrayList<String>();
        
        mHomeWords = new ArrayList<String>();
        mCloseWords = new ArrayList<String>();
        mHelpWords = new ArrayList<String>();
        mHateMeWords = new ArrayList<String>();
        mFindPOIWords = new ArrayList<String>();
        mFindAddrWords = new ArrayList<String>();
        mNaviHomeWords = new ArrayList<String>();
        mFavoriteWords = new ArrayList<String>();
        mCategoryWords = new ArrayList<String>();
        mHistoryWords = new ArrayList<String>();
        mNewYearWords = new ArrayList<String>();
        
        Log.d("VRManager" ,"UIVoiceMain,Add normal-command");
    
        for ( String strCmd : VRUtils.vrClose) 
        {
        	if( bAddSymbol )
        	{
        		NewWords.append(  "\0"+strCmd );
        		NewWordsTypeID.append("&52");
        	}
        	else
        	{
        		bAddSymbol = true;
        		NewWords.append( strCmd );
        		NewWordsTypeID.append( 52 );
        	}
        	        	
        	mCloseWords.add(strCmd);
        }
        
        for ( String strCmd : VRUtils.vrHome) 
        {
        	NewWords.append(  "\0"+strCmd );
        	NewWordsTypeID.append("&51");
        	mHomeWords.add( strCmd );
        }
        
        for ( String strCmd : VRUtils.vrNaviHome) 
        {
        	NewWords.append(  "\0"+strCmd );
        	NewWordsTypeID.append("&53");
        	mNaviHomeWords.add(strCmd);
        }
        
        for ( String strCmd : VRUtils.vrHelp) 
        {
        	NewWords.append(  "\0"+strCmd );
        	NewWordsTypeID.append("&54");
        	mHelpWords.add(strCmd);
        }
        
        // The back-to-navi words join the grammar only while guidance is active, which here means
        // any one of the three navigation flags.
        naviMgr = NaviKing.naviManager;  
        if ( naviMgr.g_NaviGuide || naviMgr.g_NaviStatus == NaviManager.NAVI_GUIDE || naviMgr.g_NaviStatusBack) 
        {
            for ( String strCmd : VRUtils.vrBackToNavi) 
            {
            	NewWords.append(  "\0"+strCmd );
            	NewWordsTypeID.append("&55");
            	mBackToNaviWords.add(strCmd);
            }
        }
        
        Log.d("VRManager" ,"Add Fav-command.");
        // The flag is cleared before loading, so a failure further down can set it again and force
        // a reload on the next call.
        if( VRUtils.mRefreshFav || mFavPoiDataArray == null )
        {
        	VRUtils.mRefreshFav = false;
        	
        	mFavPoiDataArray = new ArrayList<POIData>();
        	mFavPoiDataArray.clear();
        	
		 	mFavAdapter = new FavListDBAdapter( activity );
		 	mFavAdapter.open();
		 	// The home entry is read first. It sets homePOIData and mIsHomeExist, which the
		 	// navi-home command checks.
		 	Cursor cursor = mFavAdapter.getHome();
	    	activity.startManagingCursor( cursor );
	        
		    if ( cursor.moveToFirst()) 
			{
		    	POIData poiData = mFavAdapter.getPOIData( cursor );
		    	mFavPoiDataArray.add( poiData );
		    	homePOIData = poiData;
	            mIsHomeExist = true;
			}
	        else
	        {
	            mIsHomeExist  = false;
	        }
		    
		    // The home cursor is released before the variable is reused for the full favorites
		    // query.
		    activity.stopManagingCursor(cursor);
		    cursor.close();
	        
		    cursor = mFavAdapter.getAllEntries();
		    activity.startManagingCursor( cursor );
	        
			if( cursor.moveToFirst() ) 
			{
				try
				{
					do 
					{
						POIData poiData = mFavAdapter.getPOIData( cursor ); 
												
						String poiName = poiData.poiName;
						
						// An entry is skipped when its name has 30 or more characters or contains
						// Zhuyin. Skipped entries cannot be spoken and cannot be matched later.
						boolean bCheckLens = poiName.length() < MAX_FAV_LEN;
							
						if ( !VRUtils.IsItemContainsZhuyin(poiName) 
						     && bCheckLens )
						{
							mFavPoiDataArray.add( poiData );
						}
					} while( cursor.moveToNext() );
				}
				catch ( NullPointerException e) 
				{
					e.printStackTrace();
                
					VRUtils.mRefreshFav = true;
				
					if ( mFavAdapter != null ) 
					{
				        mFavAdapter.close();
					    mFavAdapter = null;
					}
				}
			}
			
			// Cleanup runs only when the adapter is still open. The catch above closes the adapter
			// and sets it to null itself.
			if (mFavAdapter != null) 
			{
				mFavAdapter.close();
				mFavAdapter = null;
				activity.stopManagingCursor(cursor);
				cursor.close();
			}	
        }
        
        // Names that are null, empty or a single space are skipped. Every other favorite becomes a
        // word with type ID 3.
        for ( POIData poiData : mFavPoiDataArray)
        {
            if (poiData.poiName != null && poiData.poiName.length() > 0 && !poiData.poiName.equals(" ")) 
            {
            	String poiName = poiData.poiName;
            	
                NewWords.append( "\0"+poiName );
                NewWordsTypeID.append("&3");
            }
        }

        Log.d("VRManager" ,"Add history-command.");
        // Unlike the favorites block, a failure here returns false immediately, so the contacts
        // are not added and the grammar is not initialized.
        if( VRUtils.mRefreshHistory || mHistoryPOIDataArray == null)
        {
            VRUtils.mRefreshHistory = false;
            
        	mHistoryPOIDataArray = new ArrayList<POIData>();
        	mHistoryPOIDataArray.clear();
        	
            mHistoryAdapter = new HistoryListDBAdapter( activity );
        	Cursor historyCursor = mHistoryAdapter.open().getAllEntries();
            activity.startManagingCursor( historyCursor );

            POIData poiData;
            
            if( historyCursor.moveToFirst() )
            {
            	try
            	{	            	
            		do 
            		{
            			// Each history row is loaded again through getPOIData using its _id value,
            			// rather than being read from the cursor columns.
            			long rowIndex = historyCursor.getLong( historyCursor.getColumnIndexOrThrow( "_id" ) );
            			poiData = mHistoryAdapter.getPOIData( rowIndex );
					    mHistoryPOIDataArray.add( poiData );
                    } while (historyCursor.moveToNext());
            	}
            	catch( NullPointerException e )
            	{            	
            		e.printStackTrace();
                
                	mHistoryAdapter.close();
                	mHistoryAdapter = null;
                
               	 	VRUtils.mRefreshHistory = true;
               	 	
               	 	return false;
            	}
            }
            if( mHistoryAdapter != null )
            {
		           mHistoryAdapter.close();
		           mHistoryAdapter = null;
		           activity.stopManagingCursor(historyCursor);
		           historyCursor.close();
            }
        }            
            
        // History names follow the same skip rule as favorites and use type ID 5.
        for ( POIData poiData : mHistoryPOIDataArray)
        {
           if (poiData.poiName != null && poiData.poiName.length() > 0 && !poiData.poiName.equals(" ")) 
           {
               NewWords.append("\0"+poiData.poiName);
               NewWordsTypeID.append("&5");
           }
        }

        Log.d("VRManager" ,"Add contact-command.");
        // A new contact adapter is created whenever either the adapter or mMainCursor is null.
        if( mContactAdapter == null || mMainCursor == null )
        	mContactAdapter  = new ContactDBAdapter( activity );
       
        mContactItemArray = mContactAdapter.GetContactList( 2 );
        if( mContactItemArray != null )
        {
		    for ( ContactDBAdapter.Contact_Item contactItem : mContactItemArray )
		    {
		    	if (contactItem.Name == null || contactItem.Name.length() <= 0) 
		        {
		             continue;
		        }
		                
		        String callerName = contactItem.Name;
		        // isZhuyinCaller holds only the length check. checkContantNameCorrect supplies the
		        // name test.
		        boolean isZhuyinCaller = callerName.length() < MAX_FAV_LEN; 
		                
		        // If the name check throws, that contact is logged and skipped, and the loop goes
		        // on with the rest.
		        try
		        {
		        	  if ( VRUtils.checkContantNameCorrect( callerName ) && isZhuyinCaller ) 
		        	  {                	
		        		  NewWords.append("\0"+contactItem.Name);
	                 	  NewWordsTypeID.append("&4");
		        	  }
		        }
		        catch( Exception e )
		        {
		        	e.printStackTrace();
		        }
		    }
        }
        
        String NewWords_ = NewWords.toString();
        
        if (DebugHelper.checkOpen())
            Log.d("VRManager" ,"NewWords:"+NewWords_);
        
        // String.split keeps a leading empty piece, which the loop maps to ID 0. If vrClose is
        // empty, the first ID is written as "&51", and the resulting list begins with 0.
        String[] eachWordsTypeID = NewWordsTypeID.toString().split("&");
        
        // The ID count is used as the word count, which relies on each word having been appended
        // together with exactly one ID above.
        int nNumNewWord = eachWordsTypeID.length;
        int[] pnNewWordID = new int[nNumNewWord];        
        
        for ( int i = 0; i < nNumNewWord; i++) 
        {
            String typeID = eachWordsTypeID[i];
         
            if (typeID.equals(""))
                pnNewWordID[i] = 0;
            else
                pnNewWordID[i] = Integer.parseInt(typeID);
        }
        
		Log.d("VRManager" ,"UIVoiceMain,start to Init CNPRecog");
        
		int[] Err = new int[1];
		
		try
		{
			// Loads the grammar file together with the new words and their IDs. A non-zero Err[0]
			// means the engine rejected them.
			mCnpRecog.Init( "POIAddr_Android.ein" , NewWords_, pnNewWordID, nNumNewWord, Err);
		}
		catch ( NullPointerException e) 
		{
		    e.printStackTrace();
		    return false;
		}
		Log.d("VRManager" ,"UIVoiceMain,end to Init CNPRecog");
		
		if ( Err[0] != 0 )
		{
			// In debug builds, the words, IDs and count are written to a fixed log file so the
			// rejected grammar can be inspected. In every build the method returns false here.
			if (DebugHelper.checkOpen()) 
        	{
        		File file = new File("/sdcard/cnavipro_fail_init.log");
        		
        		showToast( "UIVoiceMain,Fail to initialize CNaviPro engine , plz check "+file.getAbsolutePath(),TOAST_STATE_DEBUG);
        		
				try 
				{
					FileWriter fw = new FileWriter(file);
					fw.write("NewWords:\n"+NewWords.toString()+"\n"
							+"pnNewWordID:\n"+Arrays.toString(pnNewWordID)+"\n"
							+"nNumNewWord:\n"+nNumNewWord);
					fw.flush();fw.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
        	}
			return false;
		}
		
		PrintLog("VRManager" ,getClass().getSimpleName() + ":setCNPReocongArgument() ,Leave");
		
		return true;
	}
	
	/**
	 * Blocks the calling thread until engine setup has finished, so setup cannot keep running
	 * after the screen has been left through onBack2Activer.
	 */
	public void onBtnCloseListener()
	{
		try 
		{
			if( thread != null )
				thread.join();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		PrintLog("VRManager" ,getClass().getSimpleName()+":onBtnClose() ,Enter");
		UIVRControl.onBack2Activer(activity);
		PrintLog("VRManager" ,getClass().getSimpleName()+":onBtnClose() ,Leave");
	}

	/**
	 * returnType ACTIVE_LIST_TYPE_COMMAND runs the fixed command given by returnCmdType. The other
	 * list types build up to three candidate rows and open the list screen. _NBest must hold at
	 * least one element.
	 */
	private void executeAction( int returnType, int returnCmdType, String[] _NBest ) 
	{
		if (DEBUG) 
		{
			Log.v(TAG, "executeAction");
			Log.v(TAG, "returnType:" + returnType + " returnCmdType:"
					+ returnCmdType);
		}
		
		PrintLog("VRManager" ,getClass().getSimpleName()+":executeAction() ,Enter");
		
		// The array is copied into a list, so the list branches get an IndexOutOfBoundsException
		// from NBest.get when there are fewer than three candidates, and then stop reading.
		ArrayList<String> NBest = new ArrayList<String>();
		Collections.addAll( NBest, _NBest);
		boolean bBreakFunc = false;
		
		// These locals hide the fields of the same name. They are final so the UI runnable at the
		// end can hand them to the list screen, and the fields themselves are left unchanged.
		final ArrayList<ListItem> mListArray = new ArrayList<ListItem>();
		final ArrayList<POIData> mPOIArray = new ArrayList<POIData>();
		
        String myBest = NBest.get( 0 );
        if( CheckDebugOpen() && myBest == null )
        {
    	    showToast("NBest is Null(executeAction)",TOAST_STATE_DEBUG);
        }
        
		if ( mListArray != null ) 
		{
			mListArray.clear();
		}
		
		if ( mPOIArray != null ) 
		{
			mPOIArray.clear();
		}
		/* Execute */
		if (returnType == VRUtils.ACTIVE_LIST_TYPE_COMMAND )
		{
			showToast("TYPE:" + "Command ," + myBest +",CMDTYPE:"+  returnCmdType ,TOAST_STATE_DEBUG );
			
			switch (returnCmdType) 
			{
				case VRUtils.VR_CMD_TYPE_HOME :
					Log.v(TAG, "VR_CMD_TYPE_HOME 首頁");
					onBack2MainScreen(activity);
					break;
				case VRUtils.VR_CMD_TYPE_CLOSE :
					Log.v(TAG, "VR_CMD_TYPE_CLOSE 關閉聲控");
					UIVRControl.onBack2Activer(activity);
					break;
				case VRUtils.VR_CMD_TYPE_NAVI2HOME :
					Log.v(TAG, "VR_CMD_TYPE_NAVI2HOME 導航回家");
					
					// mIsHomeExist comes from the home lookup during grammar building.
					if( mIsHomeExist )
						onBtnNaviHome(activity);
					else 
						showHomeNotSet(activity);
					
					break;
				case VRUtils.VR_CMD_TYPE_HELP :
					Log.v(TAG, "VR_CMD_TYPE_HELP 呼叫幫助");					
					bBtnPressed = true;
					
					// The view switch is posted to the UI thread because executeAction can run on
					// the VR_ProcessResult worker thread.
					activity.runOnUiThread(new Runnable(){
						public void run() {
							SceneManager.setUIView(R.layout.vr_help);
						}
					});
					break;
				case VRUtils.VR_CMD_TYPE_BACK2NAVI :
					Log.v(TAG, "VR_CMD_TYPE_BACK2NAVI 回到導航 ");
					onBack2Navi(activity);
					break;
			}
		}
		else
		{
			boolean bFound = false;
			
			switch (returnType) 
			{
				// Each candidate that passes CheckAddressRules becomes one row, numbered from 1,
				// and the loop stops after three rows. With five candidates where the second and
				// fourth fail, rows come from the first, third and fifth and are numbered 1, 2 and
				// 3.
				case VRUtils.ACTIVE_LIST_TYPE_ADDRESS:
					showToast("[ADDRESS]"+ myBest ,TOAST_STATE_DEBUG);
					int listIndex = 1;
                    boolean bAddrFound = false;
                    try {
                        for (String addr : NBest) {
                            int addrLen = addr.length();
                            if (KwnEngine.CheckAddressRules(addr)) {
                                POIData poiData = new POIData();
                                poiData.poiName = addr;
                                poiData.poiPhotoPath = "";
                                poiData.categoryName = "";
                                poiData.phoneNumber = "";
                                poiData.location = addr;
                                poiData.lat = 0;
                                poiData.lon = 0;
                                poiData.basicOption = 9;
                                poiData.extraOption = 0;

                                SmsFileData smsFileData = null;
                                KwnBranch ppData = null;
                                SPOIData spoiData = null;

                                String listName = listIndex + "." + addr;
                                mListArray.add(new ListItem(IC_LIST_SMALL_ADDRESS, IC_LIST_SMALL_ADDRESS, listName));

                                // GenerateMyPOIData returns the object that is stored, so
                                // poiImageId is set on that returned object after the call.
                                poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData,
                                        poiData.poiName, poiData.poiPhotoPath,
                                        poiData.categoryName, poiData.phoneNumber,
                                        poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);
                                poiData.poiImageId = IC_LIST_SMALL_ADDRESS;
                                mPOIArray.add(poiData);

                                listIndex++;
                                bAddrFound = true;

                                if (listIndex > 3)
                                    break;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // When no candidate passes, the hint is shown and bBreakFunc keeps the list
                    // screen from opening.
                    if (bAddrFound == false) {
                        bBreakFunc = true;
                        showAddrNotComplex(activity);
                    }
                    break;
				case VRUtils.ACTIVE_LIST_TYPE_POI:
					
					Log.v(TAG, "case VRUtils.ACTIVE_LIST_TYPE_POI: ");
					
					String keyword = myBest;
					// The VRMTO engine is opened for a single lookup and destroyed right away.
					// Type 2 leads to a branch search near the current position; null or Type 1
					// leads to a keyword search. Any other Type adds no rows, but the list still
					// opens.
					int hVRMTO = VRMTONtvEngine.NewVRMTOEngine( DataDirectoryHelper.VR.getVRDir(activity)+"/"+"VRMTO.bin" );
					if(DebugHelper.checkOpen()) Log.v(TAG, "keyword="+keyword);
		            VRMTOInfo vi = VRMTONtvEngine.GetVRMTOResult(hVRMTO, keyword.toCharArray());
		            VRMTONtvEngine.DestroyVRMTOEngine(hVRMTO);

		            if(DebugHelper.checkOpen()) 
		            {
		            	String viName = "null";
		            	String viPOIID = "null";
		            	String viPOIType = "null";
		            	
		            	if(vi!=null) 
		            	{
		            		viName=vi.Name;
		            		viPOIID=vi.POI_NO;
		            		viPOIType=String.valueOf(vi.Type);
		            	}
		            	String theBest1="",theBest2="",theBest3="";
		            	
		            	try 
		            	{
		            		theBest1 = NBest.get(0);
		            		theBest2 = NBest.get(1);
		            		theBest3 = NBest.get(2);
		            	}
		            	catch ( Exception e ) 
		            	{
		            		e.printStackTrace();
		            	}
		            
		            	showToast( "[POI]" + "\n" + "VR辨識結果1: "+theBest1 + "\n" + "結果2: " + theBest2 + "\n" + "結果3"+ theBest3 +"\n\n" + 
		            		 	"[口語]查詢結果" + "\n" + "Name: " + viName + "\n" + "Type: " + viPOIType + ",\n" + "POIID: " + viPOIID ,TOAST_STATE_DEBUG);
		            }
		            //判斷符合品牌以及分店
		            if( vi !=null && vi.Type == 2 ) 
		            {
		                double lat=LocationEngine.currPos.Lat , lon=LocationEngine.currPos.Lon;
		               
		                // Separators in POI_NO are changed from ';' to ',' before it is used as
		                // the branch filter.
		                String poiNO = vi.POI_NO.replace(';', ',');
		                
		                // Degrees become integer microdegrees, so 25.033 becomes 25033000.
		                int _lon = (int) (lon * 1e6);
		                int _lat = (int) (lat * 1e6);
		                
		                KwnEngine.engineInit();
		                KwnEngine.poiClearBranches();
		                
		                int poiFindBranchesCount = KwnEngine.poiFindBranches(vi.Name //Name
		                         , false //searchInNation
		                         , 0  //nationID
		                         , poiNO // 
		                         , _lon//lon
		                         , _lat//lat
		                         , 10000 //maxRadius
		                         , 3 //accurate
		                         , 0);

		                KwnBranch[] nearPOIArray = new KwnBranch[poiFindBranchesCount];
		                
		                for (int j = 0; j < poiFindBranchesCount; ++j)
		                    nearPOIArray[j] = KwnEngine.poiGetNthBranch(j);

		                // With no branches, the hint is shown and bBreakFunc is set, and the loop
		                // below has nothing to add.
		                if( nearPOIArray.length == 0 )
		                {
		                	showNoResultHint(activity);
		                	bBreakFunc = true;
		                }
		             	            
		                listIndex = 1;

		                for ( KwnBranch ppData : nearPOIArray )
		                {
		                    if (DEBUG)
		                        Log.v(TAG, " nearPOIArray name= " + ppData.getFullName());

		                    String cityDownName = CityTownManager.GetCityTownName(ppData.citycode, ",");
		                    
		                    // The distance is converted from metres to kilometres and shown with
		                    // one decimal at 100 km or more, otherwise with two. For example, 1234
		                    // m gives "1.23" and 123456 m gives "123.5".
		                    double _dist = (double) ppData.distance / 1000.0; //m to km
		                    String dest = String.valueOf( _dist >= 100 ? String.format("%4.1f", _dist) : String.format("%4.2f", _dist) );
		                    String listName = listIndex + "." + ppData.getFullName();
		                    
		                    POIData poiData = new POIData();
		                    poiData.poiName = ppData.getFullName();
		                    poiData.poiPhotoPath = "";
		                    poiData.categoryName = "";
		                    poiData.phoneNumber = ppData.phone;
		                    poiData.location = ppData.address;
		                    poiData.lat = ppData.latitude / 1e6;
		                    poiData.lon = ppData.longitude / 1e6;
		                    poiData.poiImageName = ppData.ubcode;
		                    poiData.basicOption = 4;
		                    poiData.extraOption = 5;
		                    
		                    SmsFileData smsFileData = null;
		                    SPOIData spoiData = null;
		                    
		                    poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData,
		                    				poiData.poiName, poiData.poiPhotoPath,
		                    				poiData.categoryName, poiData.phoneNumber,
		                    				poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);
		                    // The image name on the returned object is replaced with the branch
		                    // category code, which is also the key passed to getEngineBmp for the
		                    // row icon.
		                    poiData.poiImageName = String.valueOf( ppData.category );

		                    mListArray.add(new ListItem(
		                                    KwnEngine.getEngineBmp(String.valueOf(ppData.category)),
		                                    listName, cityDownName, dest, "公里"));

		                    mPOIArray.add(poiData);
		                    
		                    listIndex++;
		                    
		                    if( listIndex > 3)
		                        break;
		                }
		                
		            } //判斷符合品牌以及分店
		            else if( vi == null || ( vi != null && vi.Type == 1) ) //一般關鍵字
		            {	                
		        		// Without a VRMTO result, the spoken text itself is the keyword and no
		        		// class filter applies. With a Type 1 result, its Name and POI_NO take
		        		// their place.
		        		String poiClass = "";     		
		        		
		        		if( vi != null )
		        		{
		        			keyword = ( vi.Name != null ) ?  vi.Name : "";
		        			poiClass = (vi.POI_NO != null) ? vi.POI_NO.replace(';', ',') : "" ;
		        		}
		                
		        		// The keyword is upper-cased before the name search.
		        		keyword = keyword.toUpperCase();
		        		
		        		showToast("[POI]"+keyword+", (非口語)" ,TOAST_STATE_DEBUG);

		        		// Each range covers a four-digit prefix times 100 up to plus 99, so "0801"
		        		// gives 80100 to 80199. Branches in these ranges, and in the single codes
		        		// listed below, are dropped from the results.
		        		int CID_BUS_START, CID_BUS_END;
		        		CID_BUS_START = Integer.parseInt("0801") * 100;
		        		CID_BUS_END = Integer.parseInt("0801") * 100 + 99;
		        		
		        		/*測速*/
		        		int CID_SPEED_START, CID_SPEED_END;
		        		CID_SPEED_START = Integer.parseInt("0836") * 100;
		        		CID_SPEED_END = Integer.parseInt("0836") * 100 + 99;	        		
		        		
		        		/*監視器*/
		        		int CID_CCTV_START, CID_CCTV_END;
		        		CID_CCTV_START = Integer.parseInt("0838") * 100;
		        		CID_CCTV_END = Integer.parseInt("0838") * 100 + 99;
		        		
		                KwnEngine.engineInit();
		                KwnEngine.poiClearBranches();
		                KwnEngine.poiClearNames();

		                // Name search with the class filter, returning at most 70 names. A zero
		                // count breaks out of the switch with bBreakFunc set.
		                int poiFindNamesCount
		                         = KwnEngine.poiFindNames(keyword //name
		                                 , true //pinYinFlag
		                                 , false //searchInNation
		                                 , 0 //nationID
		                                 , poiClass //
		                                 , 0//lon
		                                 , 0//lat
		                                 , 0//distance
		                                 , 70 //max
		                                 , 0);
		                
		                if(DebugHelper.checkOpen()) 
		                {
		                	Log.v(TAG, "以語音辨識的關鍵字="+keyword+"有"+poiFindNamesCount+"個POI");
		                	Log.v(TAG, "ctcode="+0);
		                	Log.v(TAG, "poiClass="+poiClass);
		                }
		                
		                if (poiFindNamesCount==0)
		                {
		                	showNoResultHint(activity);
		                	bBreakFunc = true;
		                	break;
		                } 
		                else
		                {       
		                	ArrayList<KwnBranch> resultList = new ArrayList<KwnBranch>();

		                    KwnPoiName[] PoiFindNamesResults = new KwnPoiName[poiFindNamesCount];
		               
		                    int poiFindBranchesCount = 0;
		                    int searchBranchesResultsCount = 0;
		                    
		                    // For each name found, its branches are searched nationwide and
		                    // filtered by category. Collection stops once 70 branches are kept in
		                    // total, through both the inner and outer break.
		                    for (int i = 0; i < poiFindNamesCount; ++i) 
		                    {
		                        //取得其一筆資料
		                        PoiFindNamesResults[i] = KwnEngine.poiGetNthName(i);
		                        
		                        poiFindBranchesCount = KwnEngine.poiFindBranches(PoiFindNamesResults[i].name //Name
		                                , true //searchInNation
		                                , 0  //nationID
		                                , poiClass // 
		                                , 0//lon
		                                , 0//lat
		                                , 0 //maxRadius
		                                , 70
		                                , 0);
		                        
		                        for (int j = 0; j < poiFindBranchesCount; ++j) 
		                        {
		                            if ((KwnEngine.poiGetNthBranch(j).category >= CID_BUS_START && KwnEngine.poiGetNthBranch(j).category <= CID_BUS_END) 
		                            		|| (KwnEngine.poiGetNthBranch(j).category >= CID_SPEED_START && KwnEngine.poiGetNthBranch(j).category <= CID_SPEED_END)
		                            		|| (KwnEngine.poiGetNthBranch(j).category >= CID_CCTV_START && KwnEngine.poiGetNthBranch(j).category <= CID_CCTV_END)
		                            		|| (KwnEngine.poiGetNthBranch(j).category == Integer.parseInt("083501")) 	/*測闖紅燈*/	
		                            		|| (KwnEngine.poiGetNthBranch(j).category == Integer.parseInt("083502")) 	/*測壓越區*/	
		                            		|| (KwnEngine.poiGetNthBranch(j).category == Integer.parseInt("083503"))    /*測禁左右轉*/
		                            		|| (KwnEngine.poiGetNthBranch(j).category == Integer.parseInt("083504"))	/*測危險路段(事故)*/
		                            		|| (KwnEngine.poiGetNthBranch(j).category == Integer.parseInt("080301")) 	/*轉乘站*/
		                            ) 
		                                continue;

                                	resultList.add(KwnEngine.poiGetNthBranch(j));
		                            
		                            searchBranchesResultsCount++;
		                            
		                            if (searchBranchesResultsCount == 70) break;
		                        }
		                        
		                        if (searchBranchesResultsCount == 70) break;
		                    }

		                    if( searchBranchesResultsCount == 0 )
		                    {
		                    	showNoResultHint(activity);
		                    	bBreakFunc = true;
		                    	break;
		                    }
		                    
		                    listIndex = 1;
                            // Every kept branch has its distance replaced with the parsed result
                            // of getDistByXY, although only the first three become rows.
                            KwnBranch[] searchResults = new KwnBranch[resultList.size()];

                            for(int k=0; k<resultList.size(); k++) {
                                searchResults[k] = resultList.get(k);
                                searchResults[k].distance = Double.parseDouble(KwnEngine.getDistByXY(searchResults[k].longitude/1e6, searchResults[k].latitude/1e6, 2));
                            }

                            for ( KwnBranch ppData : searchResults ) {
                                String dest = KwnEngine.getDistByXY(ppData.longitude / 1e6f, ppData.latitude / 1e6f, 2);

                                String listName = listIndex + "." + ppData.getFullName();
                                POIData poiData = new POIData();
                                poiData.poiName = ppData.getFullName();
                                poiData.poiPhotoPath = "";

                                String categoryFileName = ppData.getFullCategory();

                                // The sub-category name is taken from the first four characters of
                                // the full category, so the category string must have at least
                                // four characters.
                                poiData.categoryName = ((NaviKing) activity).getSubCategoryName(categoryFileName.substring(0, 4));
                                poiData.poiImageName = categoryFileName;

                                poiData.phoneNumber = ppData.phone;
                                poiData.location = ppData.address;
                                poiData.lat = ppData.latitude / 1e6f;
                                poiData.lon = ppData.longitude / 1e6f;
                                poiData.poiImageName = categoryFileName;
                                poiData.bufferString = String.valueOf(ppData.ubcode);
                                poiData.basicOption = 4;
                                poiData.extraOption = 5;

                                SmsFileData smsFileData = null;
                                SPOIData spoiData = null;

                                poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData,
                                        poiData.poiName, poiData.poiPhotoPath,
                                        poiData.categoryName, poiData.phoneNumber,
                                        poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);

                                String CityTownName = CityTownManager.GetCityTownName(ppData.citycode, ",");

                                mListArray.add(new ListItem(KwnEngine.getEngineBmp(String.valueOf(ppData.category)), listName, CityTownName, dest, "公里"));
                                mPOIArray.add(poiData);

                                listIndex++;

                                if (listIndex > 3)
                                    break;
                            }
		                } //poiFindNamesCount == 0
		            }//一般關鍵字
					break;

				// Up to three candidates are each compared by exact name with the cached
				// favorites, and every match adds a row. If nothing matches, no rows are added but
				// the list still opens.
				case VRUtils.ACTIVE_LIST_TYPE_FAVORITE: /* 我的最愛 */
					showToast("[FAVOTITE]"+ myBest ,TOAST_STATE_DEBUG);
					Log.v(TAG, "ACTIVE_LIST_TYPE_FAVORITE 我的最愛");
					bFound = false;
					listIndex = 1;

					for (int nBestIndex = 0; nBestIndex < 3; nBestIndex++) 
					{
						String mBest;
						
						try 
						{
							mBest = NBest.get(nBestIndex);
						}
						catch ( IndexOutOfBoundsException e ) 
						{
							break;
						}
						
						for (POIData poiData : mFavPoiDataArray) 
						{
							if ((mBest != null) && !(mBest.equals("")) && mBest.equals(poiData.poiName))
							{
								Bitmap icon;
								
								// A stored image name selects an engine bitmap. Otherwise the icon
								// resource is chosen from basicOption and bufferIndex.
								if (poiData.poiImageName != null && poiData.poiImageName.length() > 0) 
								{ //自訂POI
									icon = KwnEngine.getEngineBmp(poiData.poiImageName);
									
								} 
								else
								{
									int resIdNormal = UIFavList.getImageId(poiData.basicOption, poiData.bufferIndex);
									icon = NaviKingUtils.readBitmap(activity.getResources(), resIdNormal);							
								}

								String dest = KwnEngine.getDistByXY(poiData.lon, poiData.lat, 2);
								String listName = listIndex + "." + poiData.poiName; 
								String regionName = poiData.region;
								
								// 縣市分隔符號改為逗號
								if ( regionName != null ) 
								{
									// Backslash separators in the region become commas. A null or
									// empty region is rebuilt from the coordinates in
									// microdegrees.
									regionName = regionName.replace('\\', ',');
				                }
								
								// 如果無資料則依座標計算
								if( regionName == null || regionName.equals(""))
								{
									regionName = KwnEngine.GetCityTownNameFromPosition( (int) (poiData.lon * 1e6),  
																						(int) (poiData.lat * 1e6));
								}
								
								// This writes the region into the cached favorite entry itself,
								// which is shared with later lookups.
								poiData.categoryName = regionName;

								mListArray.add(new ListItem(icon, listName,	regionName, dest, "公里"));
								mPOIArray.add(poiData);
								
								listIndex++;
								if ( listIndex > 3 ) 
								{
									bFound = true;
									break;
								}
							}
						}
						if (bFound) 
						{
							break;
						}
					}
					break;

				// Matches candidates exactly against the contacts loaded during grammar building.
				// The contact's address is shown as the second line, and the entry has zero
				// coordinates and basicOption 5.
				case VRUtils.ACTIVE_LIST_TYPE_CONTACTS: /* Contact 聯絡人 */
					
					Log.v(TAG, "case ACTIVE_LIST_TYPE_CONTACTS!!! 交叉路口");
					showToast("[CONTACTS]"+ myBest  ,TOAST_STATE_DEBUG);
					
					bFound = false;
					listIndex = 1;

					for (int nBestIndex = 0; nBestIndex < 3; nBestIndex++) 
					{
						if( nBestIndex >= NBest.size() ) break;
						
						String mBest = NBest.get(nBestIndex);
						// mContactItemArray must not be null here, because size() is called on it
						// directly.
						for (int j = 0; j < mContactItemArray.size(); j++) 
						{
							ContactDBAdapter.Contact_Item contactItem = mContactItemArray.get(j);
							if ((mBest != null) && mBest.equals(contactItem.Name) && !(mBest.equals("")))
							{
								String listName = listIndex + "." + mBest;
								String address = contactItem.Addr;

								POIData poiData = new POIData();
		                        poiData.poiName = mBest;
		                        poiData.poiPhotoPath = "";
		                        poiData.categoryName = "";
		                        poiData.phoneNumber = contactItem.PhoneNo;
		                        poiData.location = address;
		                        poiData.lat = 0;
		                        poiData.lon = 0;
		                        poiData.basicOption = 5;
		                        poiData.extraOption = 0;
		                        
		                        SmsFileData smsFileData = null;
		                        KwnBranch ppData = null;
		                        SPOIData spoiData = null;
		                        
		                        Log.v(TAG, " GenerateMyPOIData 04 ");
		                        
		                        poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData,
		                        				poiData.poiName, poiData.poiPhotoPath,
		                        				poiData.categoryName, poiData.phoneNumber,
		                        				poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);
		                     
		                        mListArray.add(new ListItem(IC_LIST_SMALL_FRIENDS_ONLINE, IC_LIST_SMALL_FRIENDS_ONLINE,
		                        								listName, address));
		                        
		                        mPOIArray.add(poiData);
		                    	
		                    	listIndex++;
		                    	if ( listIndex > 3 ) 
		                    	{
		                    		bFound = true;
		                    		break;
		                    	}
							} // if
							if (bFound) 
							break;
						} // for( int j=0; j< mContactItemArray.size(); j++ )
					} // for( int nBestIndex = 0; nBestIndex < 3; nBestIndex++ )
					break;
				// For each of up to three candidates, every history entry with that exact name
				// adds a row. A missing candidate leaves mBest empty, and an empty name matches
				// nothing.
				case VRUtils.ACTIVE_LIST_TYPE_HISTORY: /* History 歷史紀錄 */
					showToast("[HISTORY]"+ myBest ,TOAST_STATE_DEBUG);

					for (int nBestIndex = 0; nBestIndex < 3; nBestIndex++) 
					{
						String mBest = "";
						
						try 
						{
							mBest = NBest.get(nBestIndex);
						} 
						catch (IndexOutOfBoundsException e) 
						{
							// fewer N-best results than requested
						}

						// bFound and listIndex are reset for each candidate, so the numbering and
						// the three-row limit apply to each candidate separately.
						bFound = false;
						listIndex = 1;

						for ( POIData poiData : mHistoryPOIDataArray) 
						{
							if ((mBest != null) && !(mBest.equals("")) && mBest.equals(poiData.poiName)) 
							{
								String dest, unit;	

								// 是否已存入座標或有正確座標
								if ( ((poiData.lon) == 0 && (poiData.lat) == 0) 
									|| CityTownManager.GetLocationName(poiData.lon, poiData.lat) == null ) 
								{
									dest = activity.getString( R.string.info_history_unknown );
									unit = "";
								} 
								else 
								{
									dest = KwnEngine.getDistByXY(poiData.lon, poiData.lat, 2);
									unit = "公里";
								}
								String listName = listIndex + "." + poiData.poiName;
								ListItem item;
										
								if (poiData.poiImageName != null && poiData.poiImageName.length() > 0) 
								{
									item = new ListItem(
											KwnEngine.getEngineBmp( poiData.poiImageName ),		
											listName, poiData.region, dest, unit);
								}
								else
								{
									int resIdHighlight;							
									int resIdNormal = UIHistoryList.getImageId(poiData.basicOption, poiData.bufferIndex);
								
									// In every branch the highlight resource ends up equal to
									// resIdNormal.
									if (resIdNormal == R.drawable.icon_small_pin)
									{
										resIdHighlight = R.drawable.icon_small_pin;
									} else if (resIdNormal == R.drawable.icon_small_friends_online_off) {
										resIdHighlight = resIdNormal;
									} else if ( resIdNormal == IC_LIST_SMALL_ADDRESS) {
										resIdHighlight = IC_LIST_SMALL_ADDRESS;
									} else {
										resIdHighlight = resIdNormal;
									}						
									item = new ListItem(resIdNormal, resIdHighlight, listName, poiData.region, dest, unit);
								}
								mListArray.add(item);
								mPOIArray.add( poiData);	
								listIndex++;
								if ( listIndex > 3 ) break;
							}
							if (bFound)	break;
						}
					}
					break;
					
				// Road and crossroad results share one path. Only the binary file opened and the
				// debug label differ.
				case VRUtils.ACTIVE_LIST_TYPE_ROAD:					
				case VRUtils.ACTIVE_LIST_TYPE_CROSSROAD:
				
					int hVRRoad;
					String BIN_FILE_PATH = null;

					if ( returnType == VRUtils.ACTIVE_LIST_TYPE_ROAD )
					{ 
					    // VRRoad BIN Path
				        BIN_FILE_PATH = DataDirectoryHelper.VR.getVRDir(activity)+"/"+"VRRoadUniq.bin";
				        showToast("[ROAD]"+ myBest  ,TOAST_STATE_DEBUG);
					}
					else if ( returnType == VRUtils.ACTIVE_LIST_TYPE_CROSSROAD )
					{
						BIN_FILE_PATH = DataDirectoryHelper.VR.getVRDir(activity)+"/"+"VRRoadJunc.bin";
						showToast("[CROSSROAD]"+ myBest  ,TOAST_STATE_DEBUG);
					}
					
					 // VR-Road預載BIN , 開啟引擎
					hVRRoad = VRRoadNtvEngine.NewVRRoadEngine( BIN_FILE_PATH );
					
					listIndex = 1;
                    bAddrFound = false;

                    try {
                        for (String addr : NBest) {
                            // Candidates with no road match are skipped. A match supplies
                            // coordinates, which are converted from microdegrees to degrees.
                            VRRoadInfo vrRoadInfo = VRRoadNtvEngine.GetVRRoadResult(hVRRoad, addr.toCharArray());

                            if (vrRoadInfo == null) continue;

                            POIData poiData = new POIData();
                            poiData.poiName = addr;
                            poiData.poiPhotoPath = "";
                            poiData.categoryName = "";
                            poiData.phoneNumber = "";
                            poiData.location = addr;
                            poiData.lat = vrRoadInfo.Lat / 1e6f;
                            poiData.lon = vrRoadInfo.Lon / 1e6f;
                            poiData.basicOption = 9;
                            poiData.extraOption = 0;

                            SmsFileData smsFileData = null;
                            KwnBranch ppData = null;
                            SPOIData spoiData = null;

                            String listName = listIndex + "." + addr;
                            mListArray.add(new ListItem(IC_LIST_SMALL_ADDRESS, IC_LIST_SMALL_ADDRESS, listName));

                            poiData = UIPOIInfo.GenerateMyPOIData(activity, smsFileData, ppData, spoiData,
                                    poiData.poiName, poiData.poiPhotoPath,
                                    poiData.categoryName, poiData.phoneNumber,
                                    poiData.location, poiData.lat, poiData.lon, poiData.basicOption, poiData.extraOption);
                            poiData.poiImageId = IC_LIST_SMALL_ADDRESS;
                            mPOIArray.add(poiData);

                            listIndex++;
                            bAddrFound = true;

                            if (listIndex > 3)
                                break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } finally {
					 // 釋放資源
					VRRoadNtvEngine.DestroyVRRoadEngine( hVRRoad );
                    }
					
					if( bAddrFound == false ) 
					{
						bBreakFunc = true;
						showAddrNotComplex( activity);
					}
					
					break;
			}

			// Unless a branch stopped early, the UI thread dismisses the progress, gives the list
			// type and both arrays to the vr_list controller, and then switches to that layout.
			if( !bBreakFunc )
			{
				final int RETURN_TYPE = returnType;	
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						
						mDismissProgress.run();

						UIVoiceList ctrl = (UIVoiceList) SceneManager
						        .getController(R.layout.vr_list);
						ctrl.setActiveListType(RETURN_TYPE);
						ctrl.setArrayList(mListArray, mPOIArray);

						SceneManager.setUIView(R.layout.vr_list);
					}
				});
			}
		} /* Execute */

		PrintLog("VRManager" ,getClass().getSimpleName()+":executeAction() ,Leave");
	}

	protected void onExit() 
	{
		PrintLog("VRManager" ,getClass().getSimpleName()+" :onExit() ,Enter");
		
		super.onExit();
		
		// During a rotation the engine and its state are kept. Only a real exit stops them.
		if( !mIsRotate )
		{		        
	        try 
	        {
	        	if( thread != null )
	        	{
	        		// After the interrupt, waits for the init thread to finish before the
	        		// engine is stopped.
	        		thread.interrupt();
	        		// The join follows the interrupt, so StopVoiceEngine never runs while engine
	        		// setup is still in progress.
	        		thread.join(); //wait aux thread exit
	        	}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        
			StopVoiceEngine( mFollow );
			
	        thread = null;
	        
	        // Mute Navi TTS OFF for leaving VR
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
			// mFollow is reset so that a play-end message arriving later does not start a
			// follow-up action.
			mFollow = VRUtils.FOLLOW_INIT;
			
			mIsRecording = false;						
			
			activity.runOnUiThread(mDismissProgress);
		}
		
		PrintLog("VRManager" ,getClass().getSimpleName()+" :onExit() ,Leave");
		PrintLog("VRManager" ,"---------------------------------------");
	}
	
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		// Back dismisses any progress and then runs the close listener, which joins the setup
		// thread and leaves voice control.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
			activity.runOnUiThread(mDismissProgress);
			mBtnClose.getOnClickListener().onClick(mBtnClose);
        }
		else if ( CheckDebugOpen() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ) 
				 && DebugHelper.VR.checkRejectionLevelOpen())
		{
			// In debug mode, the volume keys step the rejection level by one and keep it between 0
			// and 25. At 25, volume up gives 26, which is clamped back to 25.
			if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN )
				VRUtils.VR_VSR_REJECTION_LEVEL -= 1;
			else
				VRUtils.VR_VSR_REJECTION_LEVEL += 1;
			
			if(VRUtils.VR_VSR_REJECTION_LEVEL >= 25 ) 
				VRUtils.VR_VSR_REJECTION_LEVEL = 25;
			else if( VRUtils.VR_VSR_REJECTION_LEVEL <= 0 )
				VRUtils.VR_VSR_REJECTION_LEVEL = 0;		
						
			activity.runOnUiThread(new Runnable(){
				public void run() 
				{
					TextView txtDebug = (TextView) view.findViewById(R.id.txtDebug);
					txtDebug.setVisibility( CheckDebugOpen() ? View.VISIBLE : View.GONE );
					txtDebug.setText("Change Vsr Rejection Level :" + VRUtils.VR_VSR_REJECTION_LEVEL );
				}
			});
		}
		else
		{
			// Other keys go to the superclass. Keys handled here return true.
			return super.onKeyPressed(keyCode, event);		
		}

		return true;
	}

	/**
	 * Receives VrSdk messages, since onEnter passes this handler to the VrSdk constructor.
	 * Playback end drives the next step according to mFollow.
	 */
	private final class VrSDKHandler extends Handler 
	{
		final String TAG = "VrSDKHandler";

		private VrSDKHandler() 
		{ }

		public void handleMessage(Message msg) 
		{
			// Messages are dropped while CheckBreakHandler returns true for the button-pressed,
			// dialog-showing and voice-thread-sleep flags.
			if( CheckBreakHandler( bBtnPressed , UIVRControl.mIsDialogShow , VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED ) ) 
				return ;

			switch (msg.what) 
			{
				case Recognizer.MSG_RECORDER_INITIALIZE_FAIL:
					Log.d(TAG, "Fail to initialize recorder in Vsr recognizer!");
					break;
				case 2:
				case 18: 
					// The log labels these two message codes as TTS or playback end.
					Log.d(TAG, "UIVoiceMain,MSG_TTS&PLAY_END" );
					
					if( mFollow == VRUtils.FOLLOW_START_VSR_RECOG )
					{
						Log.d(TAG, "UIVoiceMain,mFllow -FOLLOW_START_VSR_RECOG");
					}
					else if( mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG )
					{
						Log.d(TAG, "UIVoiceMain,mFllow -FOLLOW_START_CNAVIPRO_RECOG");
						// After a prompt ends with FOLLOW_START_CNAVIPRO_RECOG, the CNP recognizer
						// is started with type 0.
						mCNPRecogType = 0;
						mCnpRecog.Start( mCNPRecogType ,  150 , false );					
					}
					else if( mFollow == VRUtils.FOLLOW_START_TTS )
					{
						Log.d(TAG, "UIVoiceMain,mFllow -FOLLOW_START_TTS");
					}
					else if( mFollow == VRUtils.FOLLOW_INIT && mCmdType != -1 )
					{
						// This is the deferred action for close and navi-home prompts. The
						// one-element array with an empty string meets executeAction's need for at
						// least one candidate.
						executeAction( 0 , mCmdType , new String[] { "" });
					}
					break;
				case 33:
				case 34:
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Receives CNPRecog messages. Most codes are only logged. Record and recognition failures
	 * reset mFollow, recognition start posts mRecordStatus, and recognition end processes the
	 * N-best result according to msg.arg1.
	 */
	final class CNPHandler extends Handler 
	{
		private static final String TAG = "CNPHandler";

		private CNPHandler() 
		{	}

		public void handleMessage(Message msg) 
		{
			if( CheckBreakHandler( bBtnPressed , UIVRControl.mIsDialogShow , VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED ) ) 
				return;
			// Messages that arrive after the recognizer has been released, or before it exists,
			// are ignored.
			if ( mCnpRecog == null ) return;

			switch (msg.what)
			{
				case CNPMessage.MSG_RECOGNITION_OK:
					Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OK");
					break;
		    
				case CNPMessage.MSG_RECOGNITION_ABORT:
					Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_ABORT");
					break;

				case CNPMessage.MSG_RECOGNITION_TIMEOUT: //No Voice Input , Return Immdtly
					Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_TIMEOUT");
					break;

				case CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL:
					Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL");
					break;
					
				case CNPMessage.MSG_RECOGNITION_FAIL:
					Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_FAIL");
					mFollow = VRUtils.FOLLOW_INIT;
					break;

				case CNPMessage.MSG_RECORD_FAIL:
					Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_FAIL");
					mFollow = VRUtils.FOLLOW_INIT;
					break;
							
				case CNPMessage.MSG_RECORD_START:
					Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_START");
					break;
			
				case CNPMessage.MSG_RECOGNITION_START:
					Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_START");
	                
	            	post(mRecordStatus);
					
					break;

				case CNPMessage.MSG_RECORD_END:
					Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_END");
					break;          
				case CNPMessage.MSG_RECOGNITION_END: 
					Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_END");
	            	
                    // Recognition data is sent to feedbackVoiceData before the result is handled,
                    // and mTTSPlayStatus is posted whatever the outcome.
                    VRUtils.feedbackVoiceData(NaviKing.getInstance(), msg, mHciCloundAsrActivity);
	            	
	            	post(mTTSPlayStatus);
	            
	                switch (msg.arg1) 
	                {
	                	case CNPMessage.MSG_RECOGNITION_OK:
	                   
							// GetNBest fills at most 20 results. resultMap is read with keys 0 to
							// size minus 1, so it must be keyed by position.
							final int RETURN_MAX_SIZE = 20;
							int[] nBestCount = new int[] {RETURN_MAX_SIZE};
							Integer[] outCmdNBestKind = new Integer[RETURN_MAX_SIZE];
							Integer[] outNBestKind = new Integer[RETURN_MAX_SIZE];

							LinkedHashMap<Integer, CNPRecog.ResData> resultMap = new LinkedHashMap<Integer, CNPRecog.ResData>();
	                    
	                       if(mCnpRecog.GetNBest(nBestCount, resultMap, outCmdNBestKind, outNBestKind) > 0 )
	                       {
			                     if( nBestCount[0] != 0 )
			                     {
			                      		String[] NBest = new String[ resultMap.size() ];
			                      		String bestType = null;

			                      		for( int i=0; i < resultMap.size(); i++ )
								        {
									          NBest[i] = resultMap.get(i).getResult();
									          try
									          {
									         	  // bestType is used only in the log line below and
									         	  // does not affect which action is chosen.
									         	  bestType = String.valueOf( outCmdNBestKind[i] );
									          }catch( NullPointerException e ){
	
										        	e.printStackTrace();	     
										        	Log.v(TAG, "UIVoiceMain,NBest Type Null");
									          }
									          catch ( ArrayIndexOutOfBoundsException e ) 
									          {
									        	  e.printStackTrace();	     
										          Log.v(TAG, "UIVoiceMain,NBest Array Null");
									          }									         
									         
									          Log.v(TAG, "[NBest"+i+"]"+ NBest[i]+",Type:"+bestType );
								          }	//for loop							        
			                       
								
			                          int my_type = -1;
			                          int my_cmd_type = -1;
	
			                          int NBEST_TYPE_ID;
								
									// Only the kind of the top result picks the list type. A null
									// kind becomes -1, which matches no case, so my_type stays -1.
									if (outNBestKind[0] != null)
								         NBEST_TYPE_ID = Integer.parseInt(outNBestKind[0].toString());
							        else
							             NBEST_TYPE_ID = -1;
								
							        switch (NBEST_TYPE_ID)
							        { 
							              case 0: /* COMMAND */
							            	  if ( outCmdNBestKind[0].toString() != null )
											     my_cmd_type = outCmdNBestKind[0];
											  else
											     my_cmd_type = -1;
											
											  // Command IDs 3, 4 and 5 are the favorite, contact
											  // and history words typed in setCNPReocongArgument,
											  // so they are dispatched as list types of the same
											  // number. The fixed commands 51 to 55 go through
											  // ACTIVE_LIST_TYPE_COMMAND.
											  if ( my_cmd_type == 3 ||
												   my_cmd_type == 4 ||
												   my_cmd_type == 5		)
											  {
												  my_type = my_cmd_type; /* FAVORITE, CONTACTS, HISTORY */
											  }
											  else
											  {
												  my_type = VRUtils.ACTIVE_LIST_TYPE_COMMAND;
											  }
											
											  break;
							              
							              // Kinds 1 and 3 both lead to the POI search.
							              case 1:
							              case 3:
							            	  my_type = VRUtils.ACTIVE_LIST_TYPE_POI ;
							            	  break;
						                 
							              case 2:
							            	  my_type = VRUtils.ACTIVE_LIST_TYPE_ADDRESS ;
							            	  break;
								          
							              case 4:
							            	  my_type = VRUtils.ACTIVE_LIST_TYPE_ROAD ;
							            	  break;
						                 
							              case 5:
							            	  my_type = VRUtils.ACTIVE_LIST_TYPE_CROSSROAD ;
							            	  break;
							        }//End of switch (NBEST_TYPE_ID)
		   
							        /* Close and navi-home commands only play a prompt here; the action follows after playback */
									  int CMD_TYPE =  my_cmd_type;
									  // This is kept for VrSDKHandler. For close and
									  // navi-home, only the prompt plays here; the action
									  // runs from executeAction once the play-end message arrives
									  // with mFollow at FOLLOW_INIT.
									  mCmdType = CMD_TYPE ;
								
									  // For any non-command kind, my_cmd_type stays -1, so
									  // mCmdType is -1 and VrSDKHandler runs no deferred action.
									  switch (  CMD_TYPE )
									  { 
										  // Plays only the leave prompt, using the same
										  // wave-or-text rule as the entry prompt. Leaving happens
										  // later through VrSDKHandler.
										  case VRUtils.VR_CMD_TYPE_CLOSE : //關閉聲控
										  {
											  String TTSString = "關閉聲控";
											  String WavePath =  VRUtils.VoiceWaveFile.GetRandomWavePath( VRUtils.VoiceWaveFile.WAVES_25_LEAVE );	
											  
							            	  if( VRUtils.bWaveTTSEnabled )
											    TTSString = "";
							            	  
							            	  if( !VRUtils.bWaveTTSEnabled )
											    WavePath = "";
							            	  
											  playTTSOnly( TTSString , WavePath );	
											  break;
										  }
								          case VRUtils.VR_CMD_TYPE_NAVI2HOME : //導航回家
								          {
								        	  String TTSString = "導航回家";
								        	  String WavePath =  VRUtils.VoiceWaveFile.GetRandomWavePath( VRUtils.VoiceWaveFile.WAVES_24_HOME );
								    		  
								    		  if( VRUtils.bWaveTTSEnabled )
								    			  TTSString = "";
								    		  
								    		  if( !VRUtils.bWaveTTSEnabled )
								    			  WavePath = "";
								    		  
									    	  playTTSOnly( TTSString , WavePath );								    	  
									    	  break;
									      }
									      default:
									      {
									    	  // All other results show progress and run
									    	  // executeAction on a new named thread, which keeps
									    	  // the native searches off this handler's thread.
									    	  activity.runOnUiThread(mShowProgress);											    			        
											    
									    	  final int VR_TYPE = my_type;
											  final int VR_CMD_TYPE = my_cmd_type;		
											  
											  Runnable rExecAction = new Runnable() {
										    	  public void run() 
										    	  {
										    		  executeAction( VR_TYPE , VR_CMD_TYPE , NBest );
										    	  }
										      };
										      String threaName = "VR_ProcessResult";
										      new Thread( rExecAction , threaName).start();	
										      break;
									      }
								      } //switch ( CMD_TYPE )
	                     }//if( nBestCount[0] != 0)
			                     else
			                     {
			                    	 // An empty N-best count, or GetNBest returning 0 or less,
			                    	 // shows the no-result hint instead.
			                    	 showNoResultHint( activity );
			                     }
	                     }
	                     else
	                     {
	                    	  showNoResultHint( activity );
	                     }
						
	                     break;
						
	                     case CNPMessage.MSG_RECOGNITION_ABORT:
	                    	 showToast("UIVoiceMain,arg1 CNPMessage.MSG_RECOGNITION_ABORT",TOAST_STATE_DEBUG);
	                         break;

	                     case CNPMessage.MSG_RECOGNITION_TIMEOUT:
	                    	 showToast("UIVoiceMain,arg1 CNPMessage.MSG_RECOGNITION_TIMEOUT",TOAST_STATE_DEBUG);
	                    	 
	                    	 // A recognition timeout shows the timeout hint in addition to the
	                    	 // debug toast.
	                    	 showTimeOutHint( activity );
	                    	 
	                         break;

	                     case CNPMessage.MSG_RECOGNITION_FAIL:
	                    	 showToast("UIVoiceMain,arg1 CNPMessage.MSG_RECOGNITION_FAIL",TOAST_STATE_DEBUG);	                    	 	                    	
	                    	 
	                    	 // A recognition failure shows the same no-result hint as an empty
	                    	 // result.
	                    	 showNoResultHint( activity ); 
	        	    
	                         break;
	                }
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}
}
