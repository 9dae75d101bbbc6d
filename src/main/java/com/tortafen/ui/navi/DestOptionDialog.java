/*
 * A screen for a chosen position (set through setPosition) that adds it as a destination, inserts
 * it at the last slot, or overwrites the last slot, then starts navigation. It runs as a button
 * screen or a voice screen, chosen by setVoiceUI before onEnter. In voice mode onEnter builds a
 * VrSdk, registers the phrases that setCommand picks and plays a start-up prompt. VrSDKHandler
 * then stores each recognized command in mCmdType and plays a confirmation. When the
 * playback-finished message arrives with mFollow at FOLLOW_INIT, executeAction runs the stored
 * command, and destination commands call the same click listeners the buttons use.
 */
package com.tortafen.ui.navi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.utility.CNPMessage;
import com.prilaren.utility.VrSdk;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.ui.vr.UIVoiceHint;
import com.tortafen.ui.vr.UIVoiceMain;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class DestOptionDialog extends UIVRControl{
		
	/**
	 * Both managers are read from NaviKing's static fields when the instance is created, so every
	 * screen instance works on the same global destination list and navigation state.
	 */
	private NaviManager naviMgr = NaviKing.naviManager;
	private TargetManager targetMgr = NaviKing.targetManager;
	/**
	 * Created only in onEnter, when a new VrSdk is built, and passed to it as the receiver of
	 * recognizer and playback messages.
	 */
	private VrSDKHandler mVrHandler;
	
	/**
	 * Decides the header text, which footer shows, whether the voice engine starts, and which mode
	 * GoNavi receives.
	 */
	private boolean mIsVoice = false;
		
	private CompositeButton mBtnAgain, mBtnClose;
	private LinearLayout mFooter,mFooterVoice;
	
	/**
	 * Static, so it is shared by all instances. It is incremented on each onEnter and only appears
	 * in log lines.
	 */
	private static int _interCount = 0;
	
	private LinearLayout mVrGroup;
	
	
	private CompositeButton mBtnExtend,
					   mBtnReplace, 
					   mBtnMidpoint,
					   mBtnCancel;
	
	/**
	 * -1 means no pending command. The recognition result sets it, and the playback-finished
	 * message consumes it.
	 */
	int mCmdType = -1;
	
	/**
	 * While this is null, the three destination buttons do nothing beyond logging.
	 */
	private Position mPos;
	
	@Override
	protected void init() {
		
		PrintLog("VRManager", "DestOptionDialog:init() ,Enter:"+ _interCount);
		super.init();	
		
		mVrGroup = (LinearLayout) view.findViewById(R.id.vr_command_group);
		
		// mBtnHome and mBtnVoiceCommand are not declared in this class; they are assigned here
		// from the inflated view.
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);	
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		
		mBtnExtend = (CompositeButton) view.findViewById(R.id.navi_btn_extend);
		mBtnReplace = (CompositeButton) view.findViewById(R.id.navi_btn_replace);		
		mBtnMidpoint = (CompositeButton) view.findViewById(R.id.navi_btn_midpoint);
		mBtnVoiceCommand = (CompositeButton) view.findViewById(R.id.btn_voice_command);
		mBtnAgain = (CompositeButton) view.findViewById(R.id.btn_speak_again);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		
		mFooter = (LinearLayout) view.findViewById(R.id.footer_dest);
		mFooterVoice = (LinearLayout) view.findViewById(R.id.footer_vr);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Each button sets bBtnPressed before acting, and VrSDKHandler passes it to
				// CheckBreakHandler at the start of every message.
				bBtnPressed = true;
				onBack2MainScreen(activity);				
			}
		});
		
		// Inside an anonymous listener, `this` is the listener itself, so the screen is captured
		// here for the cancel handler.
		final DestOptionDialog dialog = this ;
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				bBtnPressed = true;
				dialog.returnToPrevious();
			}
		});
		
		mBtnExtend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnExtendClick() ,Enter:" + _interCount);
				
				bBtnPressed = true;
				
				// Voice commands reach this listener through executeAction. When the button was
				// hidden because three destinations already exist, they land in the no-result hint
				// instead of changing the route.
				if (mBtnExtend.getVisibility() == View.VISIBLE){
					
					if(mPos != null){
						
						// Only the extend path calls onExit before editing the route. In voice
						// mode that stops the voice engine before AddDest and GoNavi.
						onExit();
						targetMgr.AddDest(mPos, false);
						naviMgr.GoNavi(mIsVoice);	
					}						
					
				}else{
					showNoResultHint(activity);
				}	
							
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnExtendClick() ,Leave:" + _interCount);

			}
		});
		
		mBtnReplace.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnReplaceClick() ,Enter:" + _interCount);
				
				bBtnPressed = true;
				
				if (mBtnReplace.getVisibility() == View.VISIBLE){
					
					if(mPos != null){
						// The index is the last slot. With 3 destinations, GetDestCount() - 1 = 2,
						// so the third destination is overwritten by mPos.
						targetMgr.SetDest(targetMgr.GetDestCount() - 1, mPos);
						naviMgr.GoNavi(mIsVoice);						
					}			
					
				}else{
					showNoResultHint(activity);
				}	
							
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnReplaceClick() ,Leave:" + _interCount);				
			}
		});
		
		mBtnMidpoint.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnMidpointClick() ,Enter:" + _interCount);
				
				bBtnPressed = true;
				
				if (mBtnMidpoint.getVisibility() == View.VISIBLE){
					
					if(mPos != null){
						
						// Uses the same last-slot index as replace but inserts rather than
						// overwrites. With 2 destinations it inserts at index 1.
						targetMgr.InsertDest(targetMgr.GetDestCount() - 1, mPos);
						naviMgr.GoNavi(mIsVoice);
						
					}
					
				}else{
					showNoResultHint(activity);
				}	
							
				PrintLog("VRManager", getClass().getSimpleName() + ":onBtnMidpointClick() ,Leave:" + _interCount);				
			}
		});
		
		mBtnAgain.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				bBtnPressed = true;
				// Returns to the voice main flow so the user can speak a new request.
				onVrMain();
			}
		});
		
		mBtnClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				bBtnPressed = true;
				onBack2Activer(activity);
			}
		});
		
		PrintLog("VRManager", "DestOptionDialog:init() ,Leave:" + _interCount);
	}
	
	@Override
	protected void onEnter() {
		
		// Incremented before the first log line, so the Enter and Leave entries of one visit show
		// the same new count.
		_interCount++;
		
		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,Enter:" + _interCount);
		
		if (mIsVoice){
			// The superclass entry logic runs only in voice mode.
			super.onEnter();
			TextView title = (TextView) view.findViewById(R.id.header_title);
			title.setText(R.string.vr_voice_control);
			mVrGroup.setKeepScreenOn(true);
		}else{
			mVrGroup.setKeepScreenOn(false);
			TextView title = (TextView) view.findViewById(R.id.header_title);
			title.setText(R.string.navi_destination_options);
		}
		
		// The voice group and the voice footer are shown together, and the normal footer only when
		// they are hidden.
		mVrGroup.setVisibility(mIsVoice ? View.VISIBLE : View.GONE);
		mFooter.setVisibility(mIsVoice ? View.GONE : View.VISIBLE);	
		mFooterVoice.setVisibility(mIsVoice ? View.VISIBLE : View.GONE);	
		
		// At 3 or more destinations only Replace stays visible. INVISIBLE keeps the hidden
		// buttons' layout space, so Replace does not shift position.
		if (isArriveMaxDest()){
			mBtnExtend.setVisibility(View.INVISIBLE);
			mBtnReplace.setVisibility(View.VISIBLE);
			mBtnMidpoint.setVisibility(View.INVISIBLE);
		}else{
			mBtnExtend.setVisibility(View.VISIBLE);
			mBtnReplace.setVisibility(View.VISIBLE);
			mBtnMidpoint.setVisibility(View.VISIBLE);
		}
		
		if (mIsVoice){
			// The voice-command button is disabled while this screen listens, and its status text
			// is updated from mIsRecording.
			mBtnVoiceCommand.setEnabled(false);
			changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording,
					activity.getString(com.tortafen.R.string.vr_dest_setting));
			
			// A new engine is built only when none exists, no dialog is showing and voice-thread
			// sleep is off. Otherwise the existing mVrSdk is kept and no start-up prompt plays.
			if (mVrSdk == null && !mIsDialogShow && !VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED){

				PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,mVrSdk = null ,new ones" + _interCount);
				
				setIsDialogShow(false);
				
				mVrHandler = new VrSDKHandler();			
				
				mVrSdk = new VrSdk(activity, mVrHandler);
				mVrSdk.specifyLanguage((byte) 4, (byte) 1);

				mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), 
									DataDirectoryHelper.VR.getVRDir(activity));
				mVrSdk.setEngine();	
				
				// A failure here or in createPlay ends onEnter before commands are registered.
				// mVrSdk is already assigned, so a later onEnter skips this block.
				if (mVrSdk.createRecognizer() != 0) {
					Log.v("VRManager", "Create recognizer fail.");
					return;
				}
				
				if (mVrSdk.createPlay() != 0) {
					if (CheckDebugOpen()) showToast("Create Play fail.", TOAST_STATE_DEBUG);
					return;
				}
	
				setCommand();
				
				// With wave TTS enabled the prompt is a wave file and the text is empty; otherwise
				// it is spoken text and the path is empty.
				String speakeWord = VRUtils.bWaveTTSEnabled ? "" : activity.getString(R.string.vr_speak_replace_dest);
				String waveFilePath = VRUtils.bWaveTTSEnabled ? getStartUpWaveFile() : "";
				playTTSRecong(speakeWord, waveFilePath);
							
			}
			
		}	
		
		PrintLog("VRManager", getClass().getSimpleName() + ":onEnter() ,Leave:" + _interCount);
		
	}
	
	private void setCommand(){
		
		PrintLog("VRManager", getClass().getSimpleName() + "setCommand() ,Enter:" + _interCount);	
	
		addToCommand(mVrSdk, VRUtils.vrHome, VRUtils.VR_CMD_TYPE_HOME);
		addToCommand(mVrSdk, VRUtils.vrReInput, VRUtils.VR_CMD_TYPE_REINPUT);
		addToCommand(mVrSdk, VRUtils.vrClose, VRUtils.VR_CMD_TYPE_CLOSE);
		addToCommand(mVrSdk, VRUtils.vrJoke, VRUtils.VR_CMD_TYPE_JOKE);	
		
		// At the limit only the replace-only phrases are registered, mapped to the same REPLACE
		// type, so extend and midpoint phrases cannot be recognized.
		if(!isArriveMaxDest()){		
			addToCommand(mVrSdk, VRUtils.vrNaviExtend, VRUtils.VR_CMD_TYPE_NAVI_EXTEND);
			addToCommand(mVrSdk, VRUtils.vrNaviMidPoint, VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT);
			addToCommand(mVrSdk, VRUtils.vrNaviReplace, VRUtils.VR_CMD_TYPE_NAVI_REPLACE);
		}else{
			addToCommand(mVrSdk, VRUtils.vrNaviReplaceOnly, VRUtils.VR_CMD_TYPE_NAVI_REPLACE);
		}
		
		// The back-to-navigation phrase is added when g_NaviGuide is set, g_NaviStatus equals 0,
		// or g_NaviStatusBack is set.
		if(naviMgr.g_NaviGuide ||
				 naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviStatusBack){  
			addToCommand(mVrSdk, VRUtils.vrBackToNavi, VRUtils.VR_CMD_TYPE_BACK2NAVI);
		}
		
		PrintLog("VRManager", getClass().getSimpleName() + ":setCommand() , Leave:" + _interCount);	
		
	}
	
	
	@Override
	protected void onExit() {
		
		PrintLog("VRManager", getClass().getSimpleName() + "onExit() ,Enter:" + _interCount);

		// Voice cleanup is skipped while rotating and in button mode, so a rotation keeps the
		// engine and recording state.
		if(!mIsRotate && mIsVoice){
			super.onExit();
			StopVoiceEngine(mFollow);
			
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
	
			// FOLLOW_INIT is the state that makes the playback-finished message run a pending
			// command.
			mFollow = VRUtils.FOLLOW_INIT;
			mIsRecording = false;
		}	
		
		PrintLog("VRManager", getClass().getSimpleName() + "onExit() ,Leave:" + _interCount);
	}
	
	/**
	 * Most branches reset mCmdType to -1 so the playback-finished handler does not run the command
	 * again. The joke command keeps its value so the handler returns to the voice main screen
	 * after the apology clip.
	 */
	private void executeAction(int cmdType) {
		
		PrintLog(getClass().getSimpleName(), "executeAction() ,Enter");
		
		Log.v("VRManager", "CNPHandler回傳結果 - 共用 Command。");
		
		switch (cmdType) {
		
		case VRUtils.VR_CMD_TYPE_HOME:
			UIVoiceMain.onBack2MainScreen(activity);
			mCmdType = -1;
			break;
		
		case VRUtils.VR_CMD_TYPE_CLOSE:
			UIVoiceMain.onBack2Activer(activity);
			mCmdType = -1;
			break;
		
		case VRUtils.VR_CMD_TYPE_BACK2NAVI:			
			onBack2Navi(activity);
			mCmdType = -1;
			break;

		case VRUtils.VR_CMD_TYPE_NAVI_EXTEND:
			
			mCmdType = -1;
			
			// Routing through the button's own listener applies the same visibility and mPos
			// checks as a tap, including bBtnPressed being set.
			View.OnClickListener btnExtendListener = mBtnExtend.getOnClickListener();
			if (btnExtendListener != null){
				btnExtendListener.onClick(mBtnExtend);
			}				
			break;

		case VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT:
			
			mCmdType = -1;
			
			View.OnClickListener btnMidpointListener = mBtnMidpoint.getOnClickListener();			
			if (btnMidpointListener != null){
				btnMidpointListener.onClick(mBtnMidpoint);
			}				
			break;
		
		case VRUtils.VR_CMD_TYPE_NAVI_REPLACE:
			
			mCmdType = -1;
			
			View.OnClickListener btnReplaceListener = mBtnReplace.getOnClickListener();			
			if (btnReplaceListener != null){
				btnReplaceListener.onClick(mBtnReplace);
			}				
			break;
			
		case VRUtils.VR_CMD_TYPE_REINPUT:
		// Cancel is handled the same as re-input.
		case VRUtils.VR_CMD_TYPE_CANCEL:
			
			mCmdType = -1;
			onVrMain();
			
			break;
		
			
		case VRUtils.VR_CMD_TYPE_NAVI2HOME:
			if (mIsHomeExist)UIVoiceMain.onBtnNaviHome(activity);
			else showHomeNotSet(activity);
			mCmdType = -1;
			break;
			
		case VRUtils.VR_CMD_TYPE_JOKE:
			mCmdType = VRUtils.VR_CMD_TYPE_JOKE;
			
			// Picks a random clip from the sorry set. Without wave TTS both text and path are
			// empty.
			String waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_14_SORRY);
			
			waveFilePath = VRUtils.bWaveTTSEnabled ? waveFilePath : "";
			
			playTTSOnly("", waveFilePath);
			
			break;

		default:
			mCmdType = -1;
			break;					

		}
		
		PrintLog(getClass().getSimpleName(), "executeAction() ,Leave");
		
	}			
	
	/**
	 * True from 3 destinations up. For example, a count of 3 gives true and hides Extend and
	 * Midpoint.
	 */
	private boolean isArriveMaxDest(){		
		return NaviKing.targetManager.GetDestCount() >=3;
	}	
	
	/**
	 * A static accessor that reads the same global TargetManager count without needing a screen
	 * instance.
	 */
	public static int GetNaviTargetCount(){		
		return NaviKing.targetManager.GetDestCount();		
	}
	
	/**
	 * Returns the first clip of the replace set at the limit, otherwise the first of the insert
	 * set, and an empty string when wave TTS is disabled.
	 */
	public String getStartUpWaveFile(){
		
		String waveFilePath = "";
		
		if(isArriveMaxDest()){
			waveFilePath = VRUtils.bWaveTTSEnabled ? VRUtils.VoiceWaveFile.WAVES_11_REPLACE_GOAL[0] : "";
		}else{
			waveFilePath = VRUtils.bWaveTTSEnabled ? VRUtils.VoiceWaveFile.WAVES_10_INSERT_GOAL[0] : "";
		}
		
		return waveFilePath;
	}
	
	/**
	 * Must be called before a destination button or voice command acts, since every such action
	 * reads mPos.
	 */
	public void setPosition(Position pos){    	
		mPos = pos;    	
	}
	
	/**
	 * Must be set before onEnter, which reads it to build the layout and decide whether to start
	 * the engine.
	 */
	public void setVoiceUI(boolean bVoice){
		mIsVoice = bVoice;
	}
	
	   /**
	    * A non-static inner Handler, so it reads and writes the screen's fields. Created with the
	    * no-argument constructor, it delivers on the Looper of the thread that ran onEnter.
	    */
	   private final class VrSDKHandler extends Handler {
		   
		   private static final String TAG = "VrSDKHandler";
		   
		   public void handleMessage(Message msg) {
			   
		   PrintLog("VRManager", "DestOptionDialog:handleMessage() ,Enter:" + _interCount);			   
			   
		   // When this check is true every message is dropped, including playback-finished, so a
		   // stored mCmdType does not run.
		   if (CheckBreakHandler(bBtnPressed,mIsDialogShow, VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED)) return;
			   
			   switch (msg.what) {
	   
			   case CNPMessage.MSG_RECOGNITION_START:
				   Log.d(TAG, "MSG_RECOGNITION_START");
				   post(mRecordStatus);
			   break;
	   
			   case CNPMessage.MSG_RECOGNITION_ABORT:
			   break;
	   
			   case CNPMessage.MSG_RECOGNITION_END:
				   Log.d(TAG, "MSG_RECOGNITION_END");
				   	
				   post(mTTSPlayStatus);
				   ArrayList<String> NBest = null;
				   
				   try{
	   
		   			   // getNBest fills this three-slot array, and slot 1 is then read as the
		   			   // recognized command type.
		   			   Integer arr[] = new Integer[3];
		   			   NBest = mVrSdk.getNBest(msg.arg1, 1, arr);
		   			   
		   			   // Reset so that the playback-finished message (18) takes the FOLLOW_INIT
		   			   // branch and runs mCmdType.
		   			   mFollow = VRUtils.FOLLOW_INIT;
		   			   
		   			   if (NBest != null && !NBest.isEmpty()){
		   				   
		   				   // Math.min keeps the substring in range. A 3-character result such as
		   				   // "abc" is shown whole, while longer ones are cut to 10 characters.
		   				   showToast("Commnand:" + NBest.get(0).substring(0, Math.min(10, NBest.get(0).length())), TOAST_STATE_DEBUG);
		   				   
		   				   int cmdType = arr[1].intValue();
		   				   // Stored before the confirmation plays. The command runs later, when
		   				   // message 18 arrives with mFollow at FOLLOW_INIT.
		   				   mCmdType = cmdType;
		   				   
		   				   switch (cmdType) {		   				   
			   				   // Close only plays a farewell here. The actual close happens in
			   				   // executeAction after playback finishes.
			   				   case VRUtils.VR_CMD_TYPE_CLOSE: {
								String speakeWord = "關閉聲控";
								String waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_25_LEAVE);
								
								speakeWord = VRUtils.bWaveTTSEnabled ? "" : speakeWord;
								waveFilePath = VRUtils.bWaveTTSEnabled ? waveFilePath : "";
								
								playTTSOnly(speakeWord, waveFilePath);
				   				   break;
			   				   }
			   				   case VRUtils.VR_CMD_TYPE_CONFIRM:
			   				   case VRUtils.VR_CMD_TYPE_NAVI_EXTEND:
			   				   case VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT:
			   				   // Confirm reaches playTTSOnly with both text and wave path empty.
			   				   case VRUtils.VR_CMD_TYPE_NAVI_REPLACE: {
								   String speakeWord = "";
								   String waveFilePath = "";
								   
								   if (cmdType == VRUtils.VR_CMD_TYPE_NAVI_EXTEND){
									   speakeWord = VRUtils.vrNaviExtend[0];
									   waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_21_REPEAT_EXTEND); 
								   }else if(cmdType == VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT){
									   speakeWord = VRUtils.vrNaviMidPoint[0];
									   waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_23_REPEAT_INSERT); 
								   }else if(cmdType == VRUtils.VR_CMD_TYPE_NAVI_REPLACE){
									   speakeWord = VRUtils.vrNaviReplace[0];
									   waveFilePath = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_22_REPEAT_REPLACE); 
								   }		
								   
								   speakeWord = VRUtils.bWaveTTSEnabled ? "" : speakeWord;
								   waveFilePath = VRUtils.bWaveTTSEnabled ? waveFilePath : "";
								   
								   playTTSOnly(speakeWord, waveFilePath);
								   
			   				   break;	
			   				   }
		   				   
			   				   // Other commands run immediately without a confirmation.
			   				   // executeAction sets mCmdType to -1 in those branches, except for
			   				   // the joke, so message 18 does not repeat them.
			   				   default:
			   					executeAction(cmdType);
		   						break;
		   				   }	
		   				   
		   			   }else{
		   				   
		   				   showToast("CASE : MSG_RECOGNITION_END , NBest return null ", TOAST_STATE_DEBUG);
		   				   
		   				   showTimeOutHint(activity);
		   				   
		   			   }
				   }catch (NullPointerException npe) {
		   			   // Reached when mVrSdk is null or when unboxing arr[1] throws. The error is
		   			   // only reported, and mCmdType keeps its previous value.
		   			   showToast("DestOptionDialog ,Is mVrSDK Null ? " + (mVrSdk==null) +", or Is NBest null ? " + (NBest==null), TOAST_STATE_DEBUG);
		   			   npe.printStackTrace();
				   }
	   
			   break;			  

			   case CNPMessage.MSG_RECOGNITION_TIMEOUT:
				   showToast("TIMEOUT", TOAST_STATE_DEBUG);
				   // A recognition timeout shows the same hint as an empty result list.
				   showTimeOutHint(activity);
				   
			   break;

			   case -2000:
				   showNoResultHint(activity);
			   break;

			   // playback finished: continue according to the current follow state
			   case 18:
				   
				   // Recognition restarts after a prompt finishes whenever the follow state asks
				   // for it, provided the engine still exists.
				   if (mFollow == VRUtils.FOLLOW_START_VSR_RECOG || mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG){
					   
					   Log.d(TAG, "mFllow -FOLLOW_START_VSR_RECOG");
					   
					   if (mVrSdk != null){					   
						   mVrSdk.startRecog(2);
					   }
				   }else if (mFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG){
					   
					   Log.d(TAG, "mFllow -FOLLOW_START_CNAVIPRO_RECOG");
					   
				   }else if (mFollow == VRUtils.FOLLOW_START_TTS){
					   
					   Log.d(TAG, "mFllow -FOLLOW_START_TTS");
					   
				   }else if (mFollow == VRUtils.FOLLOW_INIT){
					   
					   Log.d(TAG, "mFllow -FOLLOW_INIT (Voice Done)");
					   
					   // After the joke's sorry clip, the hint count is reset and the voice main
					   // layout is shown instead of running a command.
					   if (mCmdType == VRUtils.VR_CMD_TYPE_JOKE){
						   mCmdType = -1;
						   UIVoiceHint.resetCount();
						   SceneManager.setUIView(R.layout.vr_main);
					   }else if(mCmdType != -1){
						   // Runs the command chosen at recognition end. Since executeAction sets
						   // mCmdType to -1 for these, each runs once.
						   executeAction(mCmdType);
					   }	
				   }

			   break;			   
	   
			   default:
				   // Messages this switch does not handle go to the base Handler.
				   super.handleMessage(msg);
			   break;
			   }
			   
			   PrintLog("VRManager", "DestOptionDialog:handleMessage() ,Leave:" + _interCount);
		   }
	   } 
	   
	
		@Override
		public boolean onKeyPressed(int pKeyCode, KeyEvent pEvent) {		
			
			Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + pKeyCode);
			
			switch (pKeyCode) {
			
				
				// Back behaves like tapping Cancel, but only while that button is shown and not
				// disabled. The key is always consumed, even when nothing happens.
				case KeyEvent.KEYCODE_BACK:{
								
					CompositeButton cancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
					
					if (cancel.isShown() && !cancel.isDisabled()){
						View.OnClickListener ClickListener = cancel.getOnClickListener();
						if (ClickListener != null){
							ClickListener.onClick(cancel);
						}				
					}				
					
					return true;
				}
		                		
		   }
		   
		   // Keys other than Back fall through to the superclass.
		   return super.onKeyPressed(pKeyCode, pEvent);
		}	   
	   
}
