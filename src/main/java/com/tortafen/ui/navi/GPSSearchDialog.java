/*
 * Fullscreen dialog shown while waiting for a GPS fix before navigation. Construction inflates the
 * layout, wires the buttons and picks the voice footer or the normal footer from the voice flag.
 * onStart calls NaviKing.startAlwaysOn, stops the voice engine in voice mode and posts a position
 * request to LocationEngine. The footer buttons post a close-GPS message and go back, cancel the
 * route plan, or return to the voice screen; each ends always-on and dismisses. onGPSFixed makes
 * the current position the route start, and rotate re-inflates and rebinds.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.widget.CompositeButton;

public class GPSSearchDialog extends Dialog {

	private static final String TAG = "GPSSearchDialog";
	private Activity instance = NaviKing.getInstance();
	private TargetManager targetMgr = NaviKing.targetManager;
	private NaviManager naviMgr = NaviKing.naviManager;
	private PathManager pathMgr = NaviKing.pathManager;
	private boolean mVoice = false;
	private Context mContext;
	private CompositeButton mBtnUseLastLoc;
	/**
	 * Holds the listener from setUseLastLocButtonListener so rotate can reattach it to the newly
	 * inflated button.
	 */
	View.OnClickListener onClickListener;
	
	
	/**
	 * Read in onStart to choose the note text and hide the last-location button; written by
	 * hideRecentlyFixing.
	 */
	public boolean m_bHideRecentlyFixing = false;
	
	
	public GPSSearchDialog(Context context, boolean bVoice) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		Log.i(TAG, "GPSSearchDialog");
		mContext = context;
		mVoice = bVoice;
		findViewsSetListener();
	}
	
	private void findViewsSetListener() {
		// Also called from rotate, so every view and listener here is re-created and
		// mBtnUseLastLoc is reassigned each time.
		setContentView(R.layout.navi_gps_search_dialog);
		CompositeButton btnAddDest = (CompositeButton) findViewById(R.id.btn_add_destination);
		CompositeButton btnCancelPlan = (CompositeButton) findViewById(R.id.btn_cancel_plan);
		CompositeButton btnCloseVR = (CompositeButton) findViewById(R.id.btn_close_vr);
		LinearLayout groupNormal = (LinearLayout) findViewById(R.id.footer_normal);
		LinearLayout groupVR = (LinearLayout) findViewById(R.id.footer_vr);
		mBtnUseLastLoc = (CompositeButton) findViewById(R.id.btn_use_last_location);
		
		groupVR.setVisibility(mVoice ? View.VISIBLE : View.GONE);
		groupNormal.setVisibility(!mVoice ? View.VISIBLE : View.GONE);
		
		
		btnAddDest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               // The message is not posted when g_GuideMode is GPS_MEASURE.
               if(naviMgr.g_GuideMode != NaviManager.GPS_MEASURE)
            	    LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS, LocationEngine.NAVI_GPS });
				
				NaviKing.endAlwaysOn();
				// When the current layout id is -1, info_main is shown first so a scene is present
				// after the dialog closes.
				if (SceneManager.getCurrentViewLayoutResId() == -1) {
					SceneManager.setUIView(R.layout.info_main);
				}
				backToPrev();
				dismiss();
			}
		});
		
		
		btnCancelPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In free navigation only the routing data is cleared; otherwise status is set to
				// 1, routing stopped and guide mode reset to NO_GUIDE.
				if (naviMgr.g_bFreeNavi) {
					pathMgr.ClearRoutingData(true);
				} else {
					naviMgr.setNaviStatus(1);
					naviMgr.StopRouting(true);
					naviMgr.setGuideMode(NaviManager.NO_GUIDE);
				}
				UINaviCarINSSetting.clearPassStep();
				NaviKing.endAlwaysOn();
				backToPrev();
				dismiss();
				// Checked after dismissing: with a current layout id of -1, the activity is marked
				// for process kill and finished.
				if (SceneManager.getCurrentViewLayoutResId() == -1) {
					((NaviKing) instance).setForceKillProcess(true);
					((NaviKing) instance).finish();
				}
			}
		});
		btnCloseVR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (naviMgr.g_bFreeNavi) {
					pathMgr.ClearRoutingData(true);
				} else {
					naviMgr.setNaviStatus(1);
					naviMgr.StopRouting(true);
					naviMgr.setGuideMode(NaviManager.NO_GUIDE);
				}
				UINaviCarINSSetting.clearPassStep();
				NaviKing.endAlwaysOn();
				UIVRControl.setIsDialogShow(false);
				SceneManager.setUIView(R.layout.vr_main);
				dismiss();
				if (SceneManager.getCurrentViewLayoutResId() == -1) {
					((NaviKing) instance).setForceKillProcess(true);
					((NaviKing) instance).finish();
				}
			}
		});
		mBtnUseLastLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "mBtnUseLastLoc#onClick");
				UIVRControl.setIsDialogShow(false);
				// Default action, replaced when setUseLastLocButtonListener is called.
				LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS, LocationEngine.NAVI_GPS });
				dismiss();
			}
		});
	}
	
	private void backToPrev(){
		if(SceneManager.getVirtualViewLayoutResId() == R.layout.navi_car_ins_setting)
			SceneManager.hideUIView(R.layout.navi_car_ins_setting);
		
		// Returns to the view before the destination option dialog while keeping that view's own
		// back target: if it was A with previous B, A is shown again and its previous is set back
		// to B, so back from A still leads to B.
		if(SceneManager.getCurrentViewLayoutResId() == R.layout.navi_dest_option_dialog) {
			UIControl ctrl = SceneManager.getController(SceneManager.getPreviousViewId());
			int prev = -1;
			if(ctrl.getPrevious() != -1)
				prev = ctrl.getPrevious();
			
			SceneManager.setUIView(SceneManager.getPreviousViewId());
			
			if(prev != -1) {
				UIControl currCtrl = SceneManager.getController(SceneManager.getCurrentViewLayoutResId());
				currCtrl.setPrevious(prev);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		NaviKing.startAlwaysOn();
		if(mVoice) {
			UIVRControl.SetDialogShowed();
			UIVRControl.StopVoiceEngine(-1);
		}
		// Requests a GPS position from LocationEngine each time the dialog starts, with both
		// arguments 0.
		Message msg = new Message();
		msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
		msg.arg2 = 0;
		msg.arg1 = 0;
		LocationEngine.postMessage(msg);
		TextView mLabelNote = (TextView) this.findViewById(R.id.label_note);
		mLabelNote.setText( m_bHideRecentlyFixing? mContext.getString(R.string.navi_gps_searching_note2) :mContext.getString(R.string.navi_gps_searching_note));
		// Only hides; the button is shown again only through hideRecentlyFixing(false).
		if(m_bHideRecentlyFixing) mBtnUseLastLoc.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		if(mVoice) UIVRControl.setIsDialogShow(false);
	}
	
	
	/**
	 * Uses mBtnUseLastLoc, so it must come after construction; the listener is also stored for
	 * rotate.
	 */
	public void setUseLastLocButtonListener(View.OnClickListener l) {
		onClickListener = l;
		mBtnUseLastLoc.setOnClickListener(onClickListener);
	}

	public void onGPSFixed() {
		// LocationEngine.currPos gives the latitude and longitude for a new user POI id, named
		// with the navi_gps_start string, and that position becomes the start.
		naviMgr.setStartType(NaviManager.GPS_MEASURE);
		double Lat = LocationEngine.currPos.Lat;
		double Lon = LocationEngine.currPos.Lon;
		Position pStart = new Position();
		pStart.pointID = pathMgr.GetNewUserPOIID(Lat, Lon);
		pStart.nameID = pathMgr.GetNewUserPOINameID(mContext.getString(R.string.navi_gps_start));
		targetMgr.SetStart(pStart, false);
	}
	
	public void hideRecentlyFixing(boolean bHide){
		TextView mLabelNote = (TextView) this.findViewById(R.id.label_note);
		if(bHide){
			mBtnUseLastLoc.setVisibility(View.INVISIBLE);
			mLabelNote.setText(mContext.getString(R.string.navi_gps_searching_note2));
		}else{
			mBtnUseLastLoc.setVisibility(View.VISIBLE);
			mBtnUseLastLoc.requestLayout();
			mLabelNote.setText( mContext.getString(R.string.navi_gps_searching_note));
		}
		// Stored so a later onStart shows the matching note and button state.
		m_bHideRecentlyFixing = bHide;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean bRet = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Back is always consumed and runs the cancel-plan button's listener only when that button
		// is shown and enabled, so it acts like tapping cancel.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			bRet  = true;
			CompositeButton btnCancel = (CompositeButton) this.findViewById(R.id.btn_cancel_plan);
			if(btnCancel.isShown() && btnCancel.isDisabled() == false)
			{
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnCancel);
			}
		}else
			bRet = super.onKeyDown(keyCode, event);
		return bRet;
	}
	
	public void rotate() {
		Log.i(TAG, "rotate");
		// Re-inflating brings back the default last-location listener, so the stored custom one is
		// put back afterwards.
		findViewsSetListener();
		if (onClickListener != null && mBtnUseLastLoc !=null) {
			mBtnUseLastLoc.setOnClickListener(onClickListener);
		}
	}
}
