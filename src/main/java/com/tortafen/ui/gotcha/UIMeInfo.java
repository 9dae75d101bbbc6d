/*
 * Shows the user's own friend record on a profile screen and offers actions on it: view the
 * position on the shared map dialog, fetch or upload the position, rename, and open the privacy or
 * other settings pages. The record is injected with setUserInfo and read on each onEnter. onEnter
 * enables buttons by the record's status, decodes a Base64 avatar, and labels the location button
 * with a place name or coordinates. Coordinates are stored as degrees times one million. Renaming
 * runs a web-service call through BackgroundTask, and back-key presses replay the cancel button's
 * listener.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.CityTownManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.text.NumberFormat;

import org.kobjects.base64.Base64;

public class UIMeInfo extends UIControl {

	private CompositeButton mBtnLoation;
	private CompositeButton mBtnGetLocation;
	private CompositeButton mBtnUploadLocation;
	private CompositeButton mBtnEditName;
	private CompositeButton mBtnSetPrivacy;
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnMore;
	
	private TextView mTxtName;
	private ImageView mImgAvatar;
	
	private static final String TAG="UIMeInfo";
	
	/**
	 * Result of the nickname web-service call. The background runnable writes it and the
	 * post-execution runnable reads it, so the field carries the result between the two; only the
	 * value 1 is treated as success.
	 */
	private byte mWsResult;
	
	/**
	 * Record shown by this screen, set from outside through setUserInfo. The location and upload
	 * handlers dereference it directly, so it must be set before those buttons are clicked.
	 */
	private FriendInfo userInfo;
	
	@Override
	protected void init() {
		mImgAvatar = (ImageView)view.findViewById(R.id.info_img_avatar);		
		mTxtName = (TextView)view.findViewById(R.id.info_label_nickname);
		
		mBtnLoation = (CompositeButton)view.findViewById(R.id.info_btn_location);
		mBtnGetLocation = (CompositeButton)view.findViewById(R.id.info_btn_get_location);
		mBtnUploadLocation = (CompositeButton)view.findViewById(R.id.info_btn_upload_location);
		mBtnEditName = (CompositeButton)view.findViewById(R.id.info_btn_edit_name);
		mBtnSetPrivacy = (CompositeButton)view.findViewById(R.id.info_btn_set_privacy);
		mBtnReturn = (CompositeButton)view.findViewById(R.id.info_btn_cancel);
		
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
				
		mBtnMore = (CompositeButton)view.findViewById(R.id.info_btn_gotch_more);
		
		mBtnLoation.setOnClickListener(onBtnLocation);
		mBtnGetLocation.setOnClickListener(onBtnGetLocation);
		mBtnUploadLocation.setOnClickListener(onBtnUploadLocation);
		mBtnEditName.setOnClickListener(onBtnEditName);
		mBtnSetPrivacy.setOnClickListener(onBtnSetPrivacy);
		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnMore.setOnClickListener(onBtnMore);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {	
		super.onEnter();
		// All view updates depend on the record; with none set, the screen keeps whatever it
		// showed last.
		if(userInfo!=null){
			
			// Status 1 enables rename and privacy and disables get and upload location. Any other
			// status does the reverse, so only one pair is usable at a time.
			if(userInfo.getStatus() == 1){
				mBtnGetLocation.setDisabled(true);
				mBtnUploadLocation.setDisabled(true);
				mBtnEditName.setDisabled(false);
				mBtnSetPrivacy.setDisabled(false);
			}else{
				mBtnGetLocation.setDisabled(false);
				mBtnUploadLocation.setDisabled(false);
				mBtnEditName.setDisabled(true);
				mBtnSetPrivacy.setDisabled(true);
			}
			
			
			if(userInfo.getHeadshot()!=null){				
				// The headshot holds Base64 text: it is turned into a string, decoded to bytes,
				// then decoded to a Bitmap. With no headshot, the previously shown avatar stays in
				// place.
				byte[] imgData = Base64.decode(new String(userInfo.getHeadshot()));
				Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				mImgAvatar.setImageBitmap(bm);
			}
			
			// An empty nickname shows the default name resource instead of a blank label.
			if(userInfo.getNickName().length()==0){
				mTxtName.setText(activity.getResources().getString(R.string.gotcha_my_default_name));
			}else{
				mTxtName.setText(userInfo.getNickName());
			}
			
			// A zero on either axis counts as no location and disables the button. Otherwise the
			// stored values are divided by one million to get degrees for the place-name lookup,
			// for example 121500000 becomes 121.5.
			if(userInfo.getLon() != 0.0f && userInfo.getLat()!=0.0f){
				
				// Convert long/lat to City Town Name
				
				String cityTownName = CityTownManager.GetLocationName(userInfo.getLon()/1E06, userInfo.getLat()/1E06);				
				
				// A null or empty place name falls back to showing raw coordinates.
				if(cityTownName==null || cityTownName.compareTo("")==0){
					// no name print location coordinate
					NumberFormat nf = NumberFormat.getInstance();
					// The fallback label is in degrees with at most four decimals, formatted for
					// the default locale. For example, lon 121500000 and lat 25033000 show as
					// 121.5E, 25.033N.
					nf.setMaximumFractionDigits(4);				
					mBtnLoation.setLabelString(nf.format(userInfo.getLon()/1.0e6f)+"E, "+nf.format(userInfo.getLat()/1.0e6f)+"N");
				}else{				
					mBtnLoation.setLabelString(cityTownName);
				}
				mBtnLoation.setDisabled(false);
				
			}else{
				mBtnLoation.setLabelString(activity.getResources().getString(R.string.no_location_info));
				mBtnLoation.setDisabled(true);
			}
			
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	
	private View.OnClickListener onBtnLocation = new View.OnClickListener() {
		
		public void onClick(View v) {		
			
			// The map dialog is one shared controller, so its cache, position, title and soft keys
			// are set again on each use.
			final MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);
			
			mapDlg.clearCache();
			
			// The same degree values go to the dialog and to NaviEngine.gomap.
			mapDlg.setPosition(userInfo.getLon()/1.0e6f, userInfo.getLat()/1.0e6f);
			NaviEngine.gomap(userInfo.getLon()/1.0e6f, userInfo.getLat()/1.0e6f);
			mapDlg.setTitle(activity.getResources().getString(R.string.gotcha_list_title));
			mapDlg.setPositionText(userInfo.getNickName());
			// Only the right key, labelled close, is offered, and it returns to the previous page.
			mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));			
			mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mapDlg.returnToPrevious();
				}
			});
						
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};
	
	private View.OnClickListener onBtnGetLocation = new View.OnClickListener() {
		
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_got_my_location);			
		}
	};
	
	private View.OnClickListener onBtnUploadLocation = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			Resources res = activity.getResources();
			
			// Upload is a two-step flow. This confirm dialog stays open while the result dialog is
			// shown, and the result dialog's close button dismisses both.
			final UIMessage msgDialogUploadLocation = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			msgDialogUploadLocation.setMessageTitle(res.getString(R.string.gotcha_me_location_upload));
			msgDialogUploadLocation.setMessageBody(activity.getResources().getString(R.string.gotcha_info_upload_location), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			msgDialogUploadLocation.setMessageBodyText(activity.getResources().getString(R.string.gotcha_me_location_upload_desc));			
			
			msgDialogUploadLocation.setPositiveButtonListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					Context ctx = activity.getApplicationContext();
					// Sending needs a ready SIM and isCHTUser to be true. Otherwise an error
					// dialog names the failed check, and the SIM message takes priority when both
					// fail.
					final boolean isSimReady = SMSSender.isSimReady(ctx);
					boolean isCHTUser = SMSSender.isCHTUser(ctx);						
						
					if(isSimReady && isCHTUser) {

						// Stored micro-degree values are converted back to degrees before being
						// sent by SMS.
						double lat = userInfo.getLat()/1e6, lon = userInfo.getLon()/1e6;
						
						SMSSender smsSender = new SMSSender(ctx);
						smsSender.sendSmsUploadMyLocation(lat, lon);  
						
						Resources res = activity.getResources();
						
						final UIMessage msgDialogLocationSms = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
						msgDialogLocationSms.setMessageTitle(res.getString(R.string.gotcha_me_location_upload));
						msgDialogLocationSms.setMessageBody(res.getString(R.string.gotcha_me_location_upload_done1), Gravity.CENTER_VERTICAL);
						msgDialogLocationSms.getMessageBody().setTextSize(24);
						msgDialogLocationSms.setMessageBodyText(res.getString(R.string.gotcha_me_location_upload_done2), 3, 0);
						msgDialogLocationSms.getMessageBodyText().setTextSize(24);
						
						msgDialogLocationSms.setNegativeButtonListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								msgDialogUploadLocation.dismiss();
								msgDialogLocationSms.dismiss();								
								
								// After both dialogs close, the me-info layout is set again.
								SceneManager.setUIView(R.layout.gotcha_me_info);
							}
						});	

						msgDialogLocationSms.show();
						
					} else {
					
						final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);			
						dialog.setMessageTitle(ctx.getString(R.string.gotcha_me_location_upload));
						dialog.setMessageBody(
								  !isSimReady? 
								  ctx.getString(R.string.getlocation_sms_lostsim) : ctx.getString(R.string.sms_not_cht_user), 
								  Gravity.CENTER_VERTICAL);				

						dialog.setNegativeButtonListener(new View.OnClickListener() {
												
							@Override
							public void onClick(View v) {
								msgDialogUploadLocation.dismiss();
								dialog.dismiss();	
								
								SceneManager.setUIView(R.layout.gotcha_me_info);
							}
						});
						dialog.show();						
					}
				}
			});
			
			
			msgDialogUploadLocation.show();						
		}
	};
	
	private View.OnClickListener onBtnEditName = new View.OnClickListener() {
		
		public void onClick(View v) {
			UIKeyboardInput control;		
				
			control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			// The keyboard starts from the label text, which is the default name resource when the
			// nickname is empty.
			control.setText(mTxtName.getText());
			control.setTitleString(activity.getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_CLASS_TEXT);
			control.setInputCondition(0,0);
			control.setSupportedInputs(14);
			control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
			control.setSaveKeyboardInputMode(false);
			control.EnableConfirmToPrevious(false);
			// The listener runs when input is confirmed. The keyboard layout is shown only at the
			// end of this handler, after everything is configured.
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

				@Override
				public void OnInputDone(CharSequence str) {
					
					// Four characters are swapped for their full-width forms before sending, so
					// a,b<c> is sent as a，b＜c＞.
					String inputStr = str.toString(); 
					
					//replace "," with full width ","
					if(inputStr.indexOf(',')>=0)
						inputStr = inputStr.replace(',', (char) 0xff0c);
					//replace ";" with full width ";"
					if(inputStr.indexOf(';')>=0)
						inputStr = inputStr.replace(';', (char) 0xff1b);
					//replace "<" with full width "<"
					if(inputStr.indexOf('<')>=0)
						inputStr = inputStr.replace('<', (char) 0xff1c);
					//replace ">" with full width ">"
					if(inputStr.indexOf('>')>=0)
						inputStr = inputStr.replace('>', (char) 0xff1e);
					
					// strNew is final so both runnables can capture it, and it is also the value
					// stored locally on success.
					final String strNew = inputStr.toString();
					
					BackgroundTask bgTask = new BackgroundTask(activity);
					
					// exec performs the SET_DNICK_NAME call synchronously and leaves its result in
					// mWsResult for postExec.
					Runnable exec = new Runnable() {

						@Override
						public void run() {							
							
							GeoBotWSClient client = new GeoBotWSClient();
							WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SET_DNICK_NAME);						
							cmd.setNickname(strNew);
							client.setCommand(cmd);
							mWsResult = client.syncStart();
						}					
					};
					
					Runnable postExec = new Runnable() {

						@Override
						public void run() {
							// On success, the name is updated in the record, in this screen's
							// label and on the list screen, so all three agree without a reload.
							// Any other result opens the connecting page.
							if (mWsResult == 1) {
								
								if(userInfo !=  null){
									userInfo.setNickName(strNew);								
								}
								
								mTxtName.setText(strNew);
								
								UIGotchaListMain control = (UIGotchaListMain)SceneManager.getController(R.layout.gotcha_list_main);
								control.upgradeMyName(strNew);
								
								SceneManager.setUIView(R.layout.gotcha_me_info);
								
							} else {
								SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
							}
						}
					
					};
					// Sets the progress dialog parameters with the running-web-service text before
					// the two runnables are executed.
					bgTask.setProgressDialogParams(true, null, activity.getResources().getString(R.string.running_web_service));
					bgTask.execute(exec, postExec);	
					

				}				
			});
			
			SceneManager.setUIView(R.layout.keyboard_input);
			
		}
	};
	
	private View.OnClickListener onBtnSetPrivacy = new View.OnClickListener() {
		
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_me_privacy_setting);
		}
	};
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnReturn = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Cancel goes to the gotcha list main layout, not to whatever page opened this one.
			SceneManager.setUIView(R.layout.gotcha_list_main);

		}
	};
	
	//-----------------------------------------------------------
	//  MORE BUTTON	 CLICK (SafeNet Setting)
	//-----------------------------------------------------------
	private View.OnClickListener onBtnMore = new View.OnClickListener() {
		
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_safenet_setting);
		}
	};
	
	

	public FriendInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * The record is kept by reference, so the later rename updates the caller's object.
	 */
	public void setUserInfo(FriendInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{		
		boolean bConsumed;
		
		// Back is always consumed, even when the cancel button is hidden or disabled; every other
		// key goes to the base class.
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
			{		
				// Looks up the same cancel button stored as mBtnReturn, so the back key leads to
				// the gotcha list.
				CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.info_btn_cancel);
						
				if (btnBack.isShown() && !btnBack.isDisabled()) {			
					//button is visible and enable, perform button click
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null) {
						ClickListener.onClick(btnBack);					
					}
				}
	
				bConsumed = true;
				break;
			}
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			default:
			{
				//default behavior
				bConsumed = super.onKeyPressed(keyCode, event);
			}			
		}
	
		return bConsumed;
	}	
	
}
