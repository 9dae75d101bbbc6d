/*
 * Shows one SMS location request chosen in UIGotchaSmsHistory and offers actions on it: resending
 * the location query, viewing the friend's position on a map, starting navigation there, and
 * deleting the record. onEnter fetches the record from the list controller into mHist and fills in
 * the name, status and time. It enables the map and navigation buttons only for answered requests
 * (status 1). The button listeners set in init read mHist when clicked, so they act on whatever
 * record the last onEnter loaded. Delete and Back both return to the history list, whose own
 * onEnter reloads from the database.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.SmsHistory;
import com.tortafen.navi.NaviManager;
import com.tortafen.sms.SMSGotchaDBAdapter;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.UINaviCarINSSetting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIHistoryGotcha extends UIControl {

	/**
	 * The record on screen, replaced on each onEnter with the list controller's current selection.
	 */
	private SmsHistory mHist;
	private CompositeButton btnResendSms;
	private CompositeButton btnExamineLoc;
	private CompositeButton btnGoNow;

	@Override
	protected void init() {

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnDelete = (CompositeButton) view.findViewById(R.id.btn_delete);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnResendSms = (CompositeButton) view.findViewById(R.id.history_gc_btn_resend_sms);
		btnExamineLoc = (CompositeButton) view.findViewById(R.id.history_gc_btn_examine_location);
		btnGoNow = (CompositeButton) view.findViewById(R.id.history_gc_btn_go_now);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnResendSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Context ctx = activity.getApplicationContext();
				
		    	// A query is sent only when both the SIM check and the isCHTUser check pass;
		    	// otherwise a dialog explains which one failed.
		    	boolean SimReady = SMSSender.isSimReady(ctx);
		    	boolean isChtUser = SMSSender.isCHTUser(ctx);
		    	
		    	if (SimReady && isChtUser) {

		    		SMSSender smsSender = new SMSSender(ctx);
		    		smsSender.sendSmsQueryFriendLocation(mHist.getName(), mHist.getPhone());
		    		
	    			Resources res = activity.getResources();
	    			UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
	    			msgDialog.setMessageTitle(res.getString(R.string.gotcha_bf_sms_find_friend));
	    			msgDialog.setMessageBody(res.getString(R.string.gotcha_sms_sent));
	    			msgDialog.setMessageBodyText(res.getString(R.string.gotcha_sms_sent_desc));
	    			msgDialog.show();
		    	} else {
		    		
		    		UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					dialog.setMessageTitle(ctx.getString(R.string.gotcha_bf_sms_find_friend));	    		
		    		// A missing SIM takes precedence: the lost-SIM text is shown whenever the SIM
		    		// is not ready, and the other message only when the SIM is ready but the
		    		// second check fails.
		    		dialog.setMessageBody((SimReady == false ? ctx.getString(R.string.getlocation_sms_lostsim) : ctx.getString(R.string.sms_not_cht_user)), 16);
		    		dialog.show();
		    	}
			}
		});
		
		btnGoNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Copies mHist at click time, so the deferred navigation still targets this record
				// even if mHist is replaced before it runs.
				final SmsHistory hist = mHist;
				final Runnable rNavi = new Runnable() {
					public void run() {
						
						NaviManager naviMgr = NaviKing.naviManager;
						// Prepares navigation to the record's latitude and longitude, with the
						// friend's name as the destination label.
						naviMgr.GoNaviPrepare(hist.getPosition().Lat, hist.getPosition().Lon, hist.getName(), -1);
						return;
					}
				};

				final Runnable mRunnable = new Runnable() {
			    	public void run() {
			    		
			    		// When the INS setting is on and its setup step has not been passed, the
			    		// INS setting screen is shown first and rNavi is handed to it to run
			    		// afterwards; otherwise navigation starts at once.
			    		boolean isINSEnable = SettingsManager.getNaviINS() == SettingsManager.CAR_NAVI_INS_ENABLE;
			    		
			    		if (isINSEnable && !UINaviCarINSSetting.getPassStep()) {
			    			UINaviCarINSSetting ctrl = (UINaviCarINSSetting) SceneManager.getController( R.layout.navi_car_ins_setting );
			    			ctrl.setRunnableAfterSetting( rNavi );
			    			SceneManager.showUIView( R.layout.navi_car_ins_setting );
			    		} else {
			    			rNavi.run();
			    		}			    		
			    	}
			    };
			    
			    // If CheckNavigation fails, mRunnable is handed to doLiteVersionNaviCheck instead
			    // of being posted directly to the UI thread.
			    if ( !AuthManager.CheckNavigation() )
			    	AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
			    else
			    	activity.runOnUiThread(mRunnable);
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SMSGotchaDBAdapter db = new SMSGotchaDBAdapter(activity.getApplicationContext());
				
				db.open();
				// Removes the row by the record's index; the list screen entered next reloads from
				// the database, so the deleted entry no longer appears.
				db.removeEntry(mHist.getIndex());
				db.close();
				
				SceneManager.setUIView(R.layout.gotcha_sms_history);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SceneManager.setUIView(R.layout.gotcha_sms_history);
			}
		});
	}
	
	public void setSmsHistory(SmsHistory hist) {
		
		;
	}

	@Override
	protected void loadSubViews() {
		
		;
	}

	@Override
	protected void onEnter() {
		
		super.onEnter();
		
		// The selection comes from the list controller's getSelSmsHistory and is read again on
		// every entry.
		UIGotchaSmsHistory control = (UIGotchaSmsHistory) SceneManager.getController(R.layout.gotcha_sms_history);
		mHist = control.getSelSmsHistory();
		
		ImageView view = (ImageView) this.view.findViewById(R.id.history_image);
		TextView tvName = (TextView) this.view.findViewById(R.id.history_name);
		TextView tvStatus = (TextView) this.view.findViewById(R.id.history_gotcha_status);
		TextView tvTime = (TextView) this.view.findViewById(R.id.history_gotcha_time);

		// no contact icon is shown yet
		tvName.setText(mHist.getName());
		
		StringBuilder sbTime = new StringBuilder();
		SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd HH:mm");
		// Status 1 shows the response time and enables the map and navigation buttons; any other
		// status shows the no-reply text and the request time and disables both.
		if (mHist.getStatus() == 1) {
			tvStatus.setText("");
			Date respDate = new Date(mHist.getResponseTime());
			sbTime.append(activity.getString(R.string.gotcha_sms_response_time));
			sbTime.append(formatter.format(respDate));
			tvTime.setText(sbTime.toString());
			
			btnExamineLoc.setDisabled(false);
			btnGoNow.setDisabled(false);
		} else {
			tvStatus.setText(activity.getString(R.string.gotcha_sms_no_reply));
			Date reqDate = new Date(mHist.getRequestTime());
			sbTime.append(activity.getString(R.string.gotcha_sms_request_time));
			sbTime.append(formatter.format(reqDate));
			tvTime.setText(sbTime.toString());

			btnExamineLoc.setDisabled(true);
			btnGoNow.setDisabled(true);			
		}
		
		// Attached anew on each entry. When clicked, it reads mHist and passes longitude before
		// latitude to setPosition, then hides the left soft key and labels the right one Close.
		btnExamineLoc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
    			mapDlg.clearCache();
    			mapDlg.setPosition(mHist.getPosition().Lon, mHist.getPosition().Lat);
    			mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
				mapDlg.setTitle(activity.getResources().getString(R.string.gotcha_friend_location_title));
				mapDlg.setPositionText(mHist.getName());
				SceneManager.setUIView( R.layout.navi_map_dialog);
			}
		});
	}

	@Override
	protected void onExit() {
		
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
		;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	
    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean ret = false;
	    
		switch (keyCode) {
		
    	case KeyEvent.KEYCODE_BACK:
			// Back is always consumed; when the button can act, its listener returns to the
			// history list.
			ret = true;
    		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return ret;
	}
}
