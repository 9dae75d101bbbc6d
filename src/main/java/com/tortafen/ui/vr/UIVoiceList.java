/*
 * Shows a list of candidate locations, reads them aloud one at a time, and listens for voice
 * commands to pick, confirm, skip or leave. The caller supplies the list type with
 * setActiveListType and the display items with their POIData through setArrayList. onEnter then
 * binds the list, builds a VrSdk that reports to VrSDKHandler, registers the commands in
 * setCommand and speaks the first item. In handleMessage, a recognized list pick, confirm or close
 * is answered by speech first and kept in mCmdType; executeAction runs it when the speech ends.
 * naviToLocation finds a position for the entry on a worker thread, saves it to history and starts
 * navigation. mTTSIndex tracks the item being read, and once bBtnPressed is set, handler messages
 * and executeAction do nothing.
 */
package com.tortafen.ui.vr;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.prilaren.utility.Recognizer;
import com.prilaren.utility.VrSdk;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.model.POIData;
import com.tortafen.navi.NaviManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.navi.DestOptionDialog;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIVoiceList extends UIVRControl {
	
	/**
	 * Static, so one dialog slot is shared by every instance; mShowQueryProgress fills it and
	 * mDismissQueryProgress dismisses it and sets it back to null.
	 */
	private static ProgressDialog mQueryProgress;
	private ListBox mList;
	/**
	 * Bound to the ListBox: init starts it empty, and refreshList points it at mListArray.
	 */
	private ArrayList<ListItem> mArray;
	/**
	 * Must line up by index with mPOIDataArray: item i here is the text read aloud, and entry i
	 * there is where navigation goes.
	 */
	private ArrayList<ListItem> mListArray;
	private ArrayList<POIData> mPOIDataArray;
	private HistoryListDBAdapter mHistoryAdapter;
	/**
	 * True after init and setActiveListType so the next onEnter binds the list again; refreshList,
	 * naviToLocation and onExit clear it.
	 */
	private boolean mNeedRefresh = true;
	private NaviManager naviMgr;
	/**
	 * Index of the item being read aloud; onEnter resets it to 0, selectNextItem advances it, and
	 * confirm navigates to it.
	 */
	private int mTTSIndex = 0;
	/**
	 * Command waiting for the spoken reply to finish; -1 means nothing is waiting.
	 */
	private int mCmdType = -1;
	private VrSDKHandler mVrHandler;
	
	/**
	 * Receives recognizer and speech events from the VrSdk that onEnter builds with it, and turns
	 * them into replies and actions.
	 */
	private final class VrSDKHandler extends Handler {
		final String TAG = "VrSDKHandler";

		private VrSDKHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			
			// Every message is dropped when CheckBreakHandler reports, from the button-pressed,
			// dialog and voice-thread-sleep flags, that handling should stop.
			if(UIVoiceList.CheckBreakHandler(bBtnPressed,mIsDialogShow,VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED))return;
			
			switch (msg.what) {
			case 33: // recognition started
				Log.d(TAG, "UIVoiceList MSG_RECOGNITION_START");
				this.post(mRecordStatus);
				break;
				
			case 34: // recognition ended
				Log.d(TAG, "UIVoiceList MSG_RECOGNITION_END");
				this.post(mTTSPlayStatus);
				if (!bBtnPressed) {
					try {
						Integer[] outCmdID = new Integer[3];
						// Only the best result is asked for; the command type of that result is
						// read from outCmdID[1] below.
						ArrayList<String> NBest = UIVoiceList.mVrSdk.getNBest(msg.arg1, 1, outCmdID);
						// FOLLOW_INIT means that when the spoken reply finishes (messages 2 and
						// 18), the command saved in mCmdType is carried out.
						mFollow = VRUtils.FOLLOW_INIT;
						if (NBest == null || NBest.isEmpty()) {
							showToast("CASE : GET SG_RECOGNITION_END , NBest return null ,Run TimeOut()",TOAST_STATE_DEBUG);
							showTimeOutHint(activity);
						} else {
							int cmdType = outCmdID[1].intValue();
							// The debug toast shows at most ten characters; Math.min keeps
							// substring in range, so a 4-character result is shown whole.
							String NBest1 = NBest.get(0).substring(0, Math.min(10, NBest.get(0).length()));
							showToast("Recognizer Result: (type." + cmdType + ")" + NBest1,TOAST_STATE_DEBUG);
							mCmdType = cmdType;
							switch (cmdType) {
								case VRUtils.VR_CMD_TYPE_CLOSE: // close
								{
									String TTS_text = activity.getString(R.string.vr_btn_msg_close2);
									String TTS_WaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_25_LEAVE);
									if(VRUtils.bWaveTTSEnabled)TTS_text = "";
									if(!VRUtils.bWaveTTSEnabled)TTS_WaveFile = "";
									playTTSOnly(TTS_text, TTS_WaveFile);
									break;
								}
								case VRUtils.VR_CMD_TYPE_LIST1: // list item 1
								case VRUtils.VR_CMD_TYPE_LIST2: // list item 2
								case VRUtils.VR_CMD_TYPE_LIST3: // list item 3
								case VRUtils.VR_CMD_TYPE_CONFIRM: // confirm current item
								{
									int p_id = 0;
									
									// List items 1, 2 and 3 map to indexes 0, 1 and 2; confirm
									// uses the item currently being read out.
									if(cmdType == VRUtils.VR_CMD_TYPE_LIST1)p_id = 0;
									else if(cmdType == VRUtils.VR_CMD_TYPE_LIST2)p_id = 1;
									else if(cmdType == VRUtils.VR_CMD_TYPE_LIST3)p_id = 2;
									else if(cmdType == VRUtils.VR_CMD_TYPE_CONFIRM)p_id = mTTSIndex;
									
									// The "ready to go" wave is chosen only when DestOptionDialog
									// has no navigation targets; otherwise the wave path stays
									// empty and only the text is passed.
									boolean bEmptyNaviTarget = DestOptionDialog.GetNaviTargetCount() == 0 ? true : false;
									String TTS_WaveFile = "";
									if(VRUtils.bWaveTTSEnabled && bEmptyNaviTarget)
										TTS_WaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_04_READY_TO_GO);
									
									// p_id stays within mPOIDataArray because LIST2 and LIST3 are
									// registered only for lists of at least two or three entries,
									// and selectNextItem wraps mTTSIndex back to 0 past the end.
									String TTS_text = activity.getString(R.string.vr_goto_poi, mPOIDataArray.get(p_id).poiName);
									playTTSOnly(TTS_text , TTS_WaveFile);
								}
								break;
								
								default:
									executeAction(cmdType);
									break;
							}
						}
					} catch (NullPointerException npe) {
						showToast("CASE : MSG_RECOGNITION_END, mVrSDK == null ",TOAST_STATE_DEBUG);
						showNoResultHint(activity);
						npe.printStackTrace();
					}
				}
				break;
				
			case 2: // TTS end
			case 18:
				Log.d(TAG, "UIVoiceList MSG_TTS_END");
				// After the prompt speech finishes, listening restarts in the VSR mode.
				if (mFollow == VRUtils.FOLLOW_START_VSR_RECOG || mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG) {
					Log.d(TAG, "UIVoiceList mFllow -FOLLOW_START_VSR_RECOG");
					
					if (mVrSdk != null) {
						mVrSdk.startRecog(VrSdk.ACTION_16K_VSR);
					}
				} else if (mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG) {
					Log.d(TAG, "UIVoiceList mFllow -FOLLOW_START_CNAVIPRO_RECOG");
				} else if (mFollow == VRUtils.FOLLOW_START_TTS) {
					Log.d(TAG, "UIVoiceList mFllow -FOLLOW_START_TTS");
				} else if (mFollow == VRUtils.FOLLOW_INIT) {
					// Joke goes back to the main voice screen once the apology has played.
					// Any other pending command runs now; -1 means nothing is pending.
					if(mCmdType == VRUtils.VR_CMD_TYPE_JOKE) {
						mCmdType = -1;
						returnToPrevious();
					} else if(mCmdType != -1)executeAction(mCmdType);
				}
				Log.d(TAG, "UIVoiceList leave ,MSG_TTS_END");
				break;
			// No speech was caught in time, so the time-out hint is shown.
			case 3: // time out
				showTimeOutHint(activity);
				break;
			case Recognizer.MSG_RECORDER_INITIALIZE_FAIL: // recorder initialization failed
				Log.d(TAG, "UIVoiceList Fail to initialize recorder in Vsr recognizer!");
				showNoResultHint(activity);
				break;

			default:
				// Message codes not listed here are left to the base Handler.
				super.handleMessage(msg);
			}
		}
	}

	@Override
	protected void init() {
		PrintLog("VRManager", getClass().getSimpleName() + ":Enter, init()");
		super.init();
		findViews();
		setLinstener();
		mNeedRefresh = true;
		mArray = new ArrayList<ListItem>();
		mList.initListData(mArray);
		PrintLog("VRManager", getClass().getSimpleName() + " :Leave, init()");
	}

	private void findViews() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		mBtnAgain = (CompositeButton) view.findViewById(R.id.btn_speak_again);
		mList = (ListBox) view.findViewById(R.id.vr_list);
		mBtnVoiceCommand = (CompositeButton) view.findViewById(R.id.btn_voice_command);
	}

	private void setLinstener(){
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Set before leaving so that handler messages and executeAction still pending are
				// ignored from now on.
				bBtnPressed = true;
				UIVRControl.onBack2MainScreen(activity);
			}
		});

		mBtnAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PrintLog("VRManager", getClass().getSimpleName() + " :Enter, mBtnAgain()");
				bBtnPressed = true;
				onVrMain();
				PrintLog("VRManager", getClass().getSimpleName() + " :Leave, mBtnAgain()");
			}
		});

		mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PrintLog("VRManager", getClass().getSimpleName() + " :Enter, mBtnClose()");
				bBtnPressed = true;
				UIVRControl.onBack2Activer(activity);
				PrintLog("VRManager", getClass().getSimpleName() + " :Leave, mBtnClose()");
			}
		});
	}

	/**
	 * Must be called before onEnter, which reads both lists; a list item and its POIData must
	 * share the same index.
	 */
	public void setArrayList(ArrayList<ListItem> listArray, ArrayList<POIData> locrArray) {
	    mListArray = listArray;
	    mPOIDataArray = locrArray;
	}

	@Override
	protected void onEnter(){
		PrintLog("VRManager", getClass().getSimpleName() + " :- - - - - -- - - ");
		PrintLog("VRManager", getClass().getSimpleName() + " :onEnter() ,Enter");
		super.onEnter();
		
		// The text1 line setting of the list is turned on only for address lists.
		mList.setText1MaxLine2((mActiveListType == VRUtils.ACTIVE_LIST_TYPE_ADDRESS));
		
		if(mNeedRefresh)refreshList();
		mTTSIndex = 0;
		
		// The voice command button stays disabled while results are shown; changeVoiceStatus shows
		// the result message on it.
		mBtnVoiceCommand.setEnabled(false);
		changeVoiceStatus(activity, mBtnVoiceCommand , mIsRecording , activity.getString(R.string.vr_txt_msg_result));
		// The engine is built only when none exists, no dialog is up and voice thread sleep is
		// off. The steps run in order: language, resource directories, engine, recognizer, player.
		// A nonzero result from either create call ends onEnter early, so no commands are
		// registered and nothing is spoken.
		if(mVrSdk == null && !mIsDialogShow && !VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED) {
			mVrHandler = new VrSDKHandler();
			UIVRControl.setIsDialogShow(false);
			mVrSdk = new VrSdk(activity, mVrHandler);
			mVrSdk.specifyLanguage(VrSdk.LANG_CHINESE, VrSdk.SUBLANG_CHINESE_TRADITIONAL);
			mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity));
			mVrSdk.setEngine();
			if (mVrSdk.createRecognizer() != 0) {
				Log.v("VRManager", "Create recognizer fail.");
				return;
			}
			if (mVrSdk.createPlay() != 0) {
				Log.v("VRManager", "Create TTS fail.");
				return;
			}
			setCommand();
			try {
				// The first item is spoken and recognition follows it: the bare name plus a
				// start-up wave when wave TTS is on, otherwise the name formatted into
				// TTS_MSG_DO_YOU_SAY_THIS_WORD. If the list is empty or missing, the exception is
				// caught and nothing is spoken.
				String locrName = VRUtils.fetchRealStr(mListArray.get(0).getText());
				if(VRUtils.bWaveTTSEnabled) {
					String TTS_WaveFile = getStartUpWaveFileName();
					playTTSRecong(locrName,TTS_WaveFile);
				} else {
					playTTSRecong(String.format(TTS_MSG_DO_YOU_SAY_THIS_WORD, locrName) , "");
				}
			} catch (Exception npe) {
				npe.toString();
			}
		}
		PrintLog("VRManager", getClass().getSimpleName() + " :onEnter() ,Leave");
	}
	
	/**
	 * Registers the spoken phrases this screen accepts, each with its command type; the handler
	 * later reads these types back from recognition results.
	 */
	private void setCommand() {
		PrintLog("VRManager", getClass().getSimpleName() + " :setCommand() ,Enter");
		addToCommand(mVrSdk,VRUtils.vrConfirm, VRUtils.VR_CMD_TYPE_CONFIRM);
		addToCommand(mVrSdk,VRUtils.vrHome, VRUtils.VR_CMD_TYPE_HOME);
		addToCommand(mVrSdk,VRUtils.vrClose, VRUtils.VR_CMD_TYPE_CLOSE);
		addToCommand(mVrSdk,VRUtils.vrList1, VRUtils.VR_CMD_TYPE_LIST1);
		// Example: with two POIs, LIST2 is registered and LIST3 is not, so no voice command can
		// ask for index 2.
		if (mPOIDataArray.size() >= 2) // show list2 and list3 only if get 2 or 3 locations
			addToCommand(mVrSdk,VRUtils.vrList2, VRUtils.VR_CMD_TYPE_LIST2);
		if (mPOIDataArray.size() >= 3) 
			addToCommand(mVrSdk,VRUtils.vrList3, VRUtils.VR_CMD_TYPE_LIST3);
		addToCommand(mVrSdk,VRUtils.vrGoNext, VRUtils.VR_CMD_TYPE_GONEXT);
		addToCommand(mVrSdk,VRUtils.vrDeny, VRUtils.VR_CMD_TYPE_DENY);
		addToCommand(mVrSdk,VRUtils.vrReInput, VRUtils.VR_CMD_TYPE_REINPUT);
		addToCommand(mVrSdk,VRUtils.vrJoke, VRUtils.VR_CMD_TYPE_JOKE);
		naviMgr = NaviKing.naviManager;
		// "Back to navigation" is offered only while guiding, when the map shows the route guide
		// (navigation status NAVI_GUIDE), or when the back-status flag is set.
		if((naviMgr.g_NaviGuide) || (naviMgr.g_NaviStatus == NaviManager.NAVI_GUIDE) || (naviMgr.g_NaviStatusBack))
			addToCommand(mVrSdk,VRUtils.vrBackToNavi, VRUtils.VR_CMD_TYPE_BACK2NAVI);
		PrintLog("VRManager", getClass().getSimpleName() + " :setCommand(),Leave");
	}

	/**
	 * Clears mCmdType first so a command runs only once. Only JOKE sets it again, so that the
	 * handler returns to the main voice screen when the apology finishes. A type not listed here
	 * does nothing, and nothing runs once a button has been pressed.
	 */
	void executeAction(int cmdType) {
		PrintLog("VRManager", getClass().getSimpleName() + " :executeAction(),Enter");
		if (bBtnPressed)
			return;
		mCmdType = -1;
		switch (cmdType) {
			case VRUtils.VR_CMD_TYPE_HOME: // home
				UIVoiceMain.onBack2MainScreen(activity);
				break;
				
			case VRUtils.VR_CMD_TYPE_CLOSE: // close
				UIVoiceMain.onBack2Activer(activity);
				break;
				
			case VRUtils.VR_CMD_TYPE_NAVI2HOME: // go home
				if (mIsHomeExist)
					UIVoiceMain.onBtnNaviHome(activity);
				else
					showHomeNotSet(activity);
				break;
				
			// The list picks also move mTTSIndex to the chosen item, so the index matches the
			// entry being navigated to.
			case VRUtils.VR_CMD_TYPE_LIST1: // list item 1
				mTTSIndex = 0;
				naviToLocation(mTTSIndex);
				break;
				
			case VRUtils.VR_CMD_TYPE_LIST2: // list item 2
				mTTSIndex = 1;
				naviToLocation(mTTSIndex);
				break;
				
			case VRUtils.VR_CMD_TYPE_LIST3: // list item 3
				mTTSIndex = 2;
				naviToLocation(mTTSIndex);
				break;
				
			case VRUtils.VR_CMD_TYPE_BACK2NAVI: // back to navigation
				onBack2Navi(activity);
				break;
				
			case VRUtils.VR_CMD_TYPE_JOKE: // joke
				String TTS_text = activity.getString(R.string.vr_speak_sorry1);
				mCmdType = VRUtils.VR_CMD_TYPE_JOKE;
				mTTSIndex = 0;
				
				String TTS_WaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_14_SORRY);
				
				// Only one form is played: the wave when wave TTS is on, otherwise the text.
				if(VRUtils.bWaveTTSEnabled)TTS_text = "";
				if(!VRUtils.bWaveTTSEnabled)TTS_WaveFile = "";
				
				playTTSOnly(TTS_text, TTS_WaveFile);
				
				break;
				
			case VRUtils.VR_CMD_TYPE_REINPUT: // re-input
				returnToPrevious();
				break;
				
			case VRUtils.VR_CMD_TYPE_CONFIRM: // confirm
				naviToLocation();
				break;
				
			// "Next" and "no" both move on to read the following item.
			case VRUtils.VR_CMD_TYPE_GONEXT: // go next
			case VRUtils.VR_CMD_TYPE_DENY: // deny
				selectNextItem();
				break;
		}
		PrintLog("VRManager", getClass().getSimpleName() + " :executeAction(),Leave");
	}
	
	/**
	 * Chooses the prompt wave for the current item: the "last" variant when the list has one entry
	 * or mTTSIndex is the final index. Example: size 1 and index 0 give 0 + 1 == 1, so the "last"
	 * variant is used.
	 */
	private String getStartUpWaveFileName() {
		boolean bLastOne = mTTSIndex + 1 == mPOIDataArray.size();
		boolean bOnlyOne = mPOIDataArray.size() == 1;
		
		String TTS_WaveFile;
		if(bOnlyOne || bLastOne) {
			TTS_WaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
		} else {
			TTS_WaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
		}
		return TTS_WaveFile;
	}
	
	/**
	 * Advances to the next item and reads it, then listens. Past the end it wraps to 0 and shows
	 * the no-more-items hint without speaking. With three entries: index 1 gets the normal wave,
	 * index 2 gets the "last" wave, and a further step wraps.
	 */
	private void selectNextItem() {
		mTTSIndex++;
		try {
			boolean bHasItem = mTTSIndex < mPOIDataArray.size();
			boolean bLastOne = (mTTSIndex == mPOIDataArray.size() - 1);
			if (!bHasItem) {
				mTTSIndex = 0;
				showNoMoreItemHint(activity);
			} else {
				String locrName = VRUtils.fetchRealStr(mListArray.get(mTTSIndex).getText());
				String TTS_WaveFile;
				String TTS_text;
				
				if(VRUtils.bWaveTTSEnabled) {
					TTS_text = locrName;
				} else {
					TTS_text = String.format(TTS_MSG_DO_YOU_SAY_THIS_WORD, locrName);
				}
				
				if(bLastOne) {
					TTS_WaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
				} else {
					TTS_WaveFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
				}
				
				// Without wave TTS, only the formatted text is spoken.
				if(!VRUtils.bWaveTTSEnabled)TTS_WaveFile = "";
				
				playTTSRecong(TTS_text , TTS_WaveFile);
			}
		} catch (Exception npe) {
			npe.toString();
		}
	}

	/**
	 * Points the ListBox at mListArray and installs a tap handler. A tap marks a button as
	 * pressed, stops the voice engine using the current mFollow, and navigates to the tapped
	 * index.
	 */
	private void refreshList() {
		PrintLog("VRManager", getClass().getSimpleName() + " :refreshList() ,Enter");
		AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,final int mClickIndex, long id) {
				bBtnPressed = true;
				StopVoiceEngine(mFollow);
				naviToLocation(mClickIndex);
			}
		};
		// mArray now refers to the same list object as mListArray.
		mArray = mListArray;
		if (mList != null) {
			mList.refreshListData(mArray);
			mList.setOnItemClickListener(onItemClick);
		}
		mNeedRefresh = false;
		PrintLog("VRManager", getClass().getSimpleName() + " :refreshList() ,Leave");
	}
	
	private void naviToLocation() {
		naviToLocation(mTTSIndex);
	}

	/**
	 * Setting bBtnPressed makes later recognition events do nothing. The lookup runs on the
	 * "VR-QueryAddr" thread, and the progress dialog is shown and dismissed through runOnUiThread
	 * because it belongs to the UI thread.
	 */
	private void naviToLocation(final int mClickIndex) {
		mNeedRefresh = false;
		bBtnPressed = true;
		String threadName = "VR-QueryAddr";
		Runnable rQueryLocr = new Runnable() {
			public void run() {
				activity.runOnUiThread(mShowQueryProgress);
				POIData poiData = mPOIDataArray.get(mClickIndex);
				// Address and contact lists hold only a text location, which is resolved to a
				// position here. Other types navigate with poiData as it is.
				if (mActiveListType == VRUtils.ACTIVE_LIST_TYPE_ADDRESS || mActiveListType == VRUtils.ACTIVE_LIST_TYPE_CONTACTS) {
					String locrName = poiData.location;
					
					// The lookup tries each way in turn: a name that is only a city gets city
					// coordinates; a name with a town marker or a special town name gets town
					// coordinates; anything else is normalized and searched as a road address, and
					// searched again after ReplacedAddressCityTownName rewrites it.
					boolean bCityType = KwnEngine.CheckCityOnlyRule(locrName);
					
					KwnPosition locr = null;
					// A null location skips both navigation and the invalid-address hint; only the
					// progress dialog is dismissed.
					if(locrName != null) {
						if(bCityType) {
							locr = KwnEngine.FindCityXYFromCityName(locrName);
						} else {
							boolean bTownType = KwnEngine.CheckContainTownChar(locrName) || KwnEngine.CheckSpecialTownNameExist(locrName);
							if(bTownType) {
								locr = KwnEngine.FindTownXYFromCityTownName(locrName);
								
							} else {
								KwnEngine.engineInit();

								locrName = KwnEngine.ProcessAddressString(locrName, true, true);
							    KwnEngine.roadClearPosition();
								locr = KwnEngine.roadFindPositionV3(locrName);
								if(locr == null) {
								    locrName = KwnEngine.ReplacedAddressCityTownName(locrName);
								    KwnEngine.roadClearPosition();
								    locr = KwnEngine.roadFindPositionV3(KwnEngine.ProcessAddressString(locrName, true, true));
								}
							}
						}

						if (locr == null) {
							// An address list shows only the address in the hint; other types show
							// the name and the address.
							if (mActiveListType == VRUtils.ACTIVE_LIST_TYPE_ADDRESS) {
								UIVoiceHint.setNameAddress(null, locrName);
							} else {
								UIVoiceHint.setNameAddress(poiData.poiName, locrName);
							}
							showAddressInvaildHint(activity);
						} else {
							// Engine coordinates are integers in millionths of a degree, so
							// 25033000 becomes 25.033.
							poiData.region = CityTownManager.GetCityTownName(locr.citycode, ",");
							poiData.lat = locr.latitude / 1e6f;
							poiData.lon = locr.longitude / 1e6f;
							if (mActiveListType == VRUtils.ACTIVE_LIST_TYPE_CONTACTS) {
								String citytownname = null;
								// For a contact list, the region is taken from the position, scaled
								// back to integers. The citycode name is kept when this returns null.
								citytownname = KwnEngine.GetCityTownNameFromPosition((int) (poiData.lon * 1e6),(int) (poiData.lat * 1e6));
								if (citytownname != null)
									poiData.region = citytownname;
							}
							naviToLocation(poiData);
						}
					}
				} else {
					naviToLocation(poiData);
				}
				activity.runOnUiThread(mDismissQueryProgress);
			}
		};
		Thread thread = new Thread(rQueryLocr, threadName);
		thread.start();
	}

	/**
	 * History comes first, then the navigation pre-check receives the entry's name, coordinates
	 * and road id, with vr_main as the layout passed in.
	 */
	private void naviToLocation(POIData poiData) {
		saveToHistory(poiData);
		NaviManager.GoNaviPrepareCheck(activity,R.layout.vr_main,poiData.poiName,poiData.lat,poiData.lon,true,poiData.road_id);
	}

	Runnable mShowQueryProgress = new Runnable() {
		public void run() {
			// Indeterminate and cancelable, with no title and no cancel listener.
			mQueryProgress = ProgressDialog.show(activity, null, "地址處理中...", true, true, null);
		}
	};

	Runnable mDismissQueryProgress = new Runnable() {
		public void run() {
			if (mQueryProgress != null) {
				mQueryProgress.dismiss();
				mQueryProgress = null;
			}
		}
	};

	@Override
	protected void onExit() {
		PrintLog("VRManager", getClass().getSimpleName() + " :onExit() ,Enter");
		super.onExit();
		if(!mIsRotate) {
			StopVoiceEngine(mFollow);
			mFollow = VRUtils.FOLLOW_INIT;
			mNeedRefresh = false;
			mIsRecording = false;
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
		}
		PrintLog("VRManager", getClass().getSimpleName() + " :onExit() ,Leave");
		PrintLog("VRManager", "-----------------------------------------");
	}
	
	private void saveToHistory(POIData poiData) {
		PrintLog("VRManager", getClass().getSimpleName() + " :saveToHistory() ,Enter");
		// Only address, POI, road and crossroad lists are saved to history. The adapter is created
		// on first use and closed after each insert.
		if (mActiveListType == VRUtils.ACTIVE_LIST_TYPE_POI || mActiveListType == VRUtils.ACTIVE_LIST_TYPE_ADDRESS ||
				mActiveListType == VRUtils.ACTIVE_LIST_TYPE_ROAD || mActiveListType == VRUtils.ACTIVE_LIST_TYPE_CROSSROAD) {
			if (mHistoryAdapter == null)
				mHistoryAdapter = new HistoryListDBAdapter(activity);
			mHistoryAdapter.open().insertEntry(poiData);
			mHistoryAdapter.close();
		}
		PrintLog("VRManager", getClass().getSimpleName() + " :saveToHistory() ,Leave");
	}

	/**
	 * A new type makes the next onEnter bind the list again and resets mTtsCount.
	 */
	public void setActiveListType(int type) {
		PrintLog("VRManager", getClass().getSimpleName() + " :setActiveList() ,Enter");
		mActiveListType = type;
		mNeedRefresh = true;
		mTtsCount = 0;
		PrintLog("VRManager", getClass().getSimpleName() + " :setActiveList() ,Leave");
	}
	
	public int getActiveListType() {
		return mActiveListType;
	}
	
	@Override
	public void returnToPrevious() {
		UIVoiceHint.resetCount();
		SceneManager.setUIView(R.layout.vr_main);
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		Log.i("NaviKing", this + ".onKeyPressed(), keyCode = " + keyCode);

		switch (keyCode) {
			// Back acts like the close button when that button is shown and enabled; the key is
			// reported as handled either way.
			case KeyEvent.KEYCODE_BACK:
				if (mBtnClose.isShown()) {
					if (!mBtnClose.isDisabled()) {
						View.OnClickListener ClickListener = mBtnClose.getOnClickListener();
						if (ClickListener != null) {
							ClickListener.onClick(mBtnClose);
						}
					}
				}
				bHandled = true;
				break;
				
			default:
				bHandled = super.onKeyPressed(keyCode, event);
		}

		return bHandled;
	}
}
