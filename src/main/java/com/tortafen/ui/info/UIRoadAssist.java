/*
 * Drives a three-page roadside assistance flow inside one layout: a notice page, a form where the
 * user enters a plate number and picks one of six needs, and a page shown after the SMS is sent.
 * SEND_SMS_STATIC records the current page and survives leaving the screen, so onEnter restores it
 * through setActiveGroupId, which toggles headers, bodies and footers and also attaches the button
 * listeners. Checkbox listeners keep a single need selected and store its number in strCaseNum,
 * and the keyboard listener stores a filtered plate number in strPlateNum. Sending checks both
 * values and SIM readiness, then passes the current position, both resource identifiers and the
 * two values to SMSSender.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CheckBox.CheckBoxEventListener;
import com.tortafen.widget.CompositeButton;

/**
 * 突发状况頁
 *
 */

public class UIRoadAssist extends UIControl {
	/**
	 * Page identifiers passed to setActiveGroupId and kept in SEND_SMS_STATIC.
	 */
	public static final int ROAD_ASSIST_NOTE = 1;
	public static final int SEND_SMS = 2;
	public static final int SEND_SMS_PASS = 3;

	/**
	 * Current page. The code here only moves it forward (notice to form on next step, form to sent
	 * page after a send), and onEnter shows whatever page it holds.
	 */
	private int SEND_SMS_STATIC = ROAD_ASSIST_NOTE;

	private CompositeButton mBtnHome1;
	private CompositeButton mBtnHome2;
	private CompositeButton mBtnNextStep;
	private CompositeButton mBtnSend;
	private CompositeButton mBtnNumberInput;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnClose;

	private ScrollView mLayoutRoadAssistNote;
	private ScrollView mLayoutRoadAssistSMS;
	private LinearLayout mLayoutRoadAssistSMSPASS;
	private LinearLayout mLayoutRoadAssistNoteFooter;
	private LinearLayout mLayoutRoadAssistSMSFooter;
	private LinearLayout mLayoutRoadAssistSMSPASSFooter;
	private LinearLayout mLayoutRoadAssistNoteHeader;
	private LinearLayout mLayoutRoadAssistSendHeader;

	private CheckBox mCheckBox_1;
	private CheckBox mCheckBox_2;
	private CheckBox mCheckBox_3;
	private CheckBox mCheckBox_4;
	private CheckBox mCheckBox_5;
	private CheckBox mCheckBox_6;

	private TextView textViewSigninRrl;

	/**
	 * Plate number after filtering; empty means not yet entered and blocks sending.
	 */
	private String strPlateNum = "";
	/**
	 * Read from string resources in init and sent unchanged with every SMS.
	 */
	private String strServiceID;
	private String strApplicationID;
	/**
	 * Selected need as a digit string "1" to "6", matching the CHECKBOX_ constants; empty blocks
	 * sending.
	 */
	private String strCaseNum = "";

	@Override
	protected void init() {
		textViewSigninRrl = (TextView)view.findViewById(R.id.road_assist_note_signin_url_text01);
		mBtnHome1 = (CompositeButton) view.findViewById(R.id.btn_home1);
		mBtnHome2 = (CompositeButton) view.findViewById(R.id.btn_home2);
		mBtnNextStep = (CompositeButton) view.findViewById(R.id.btn_next_step);
		mBtnSend = (CompositeButton) view.findViewById(R.id.btn_send);
		mBtnNumberInput = (CompositeButton) view.findViewById(R.id.road_assist_plate_number_btn_input);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		mLayoutRoadAssistNote = (ScrollView) view.findViewById(R.id.scrollView_v0);
		mLayoutRoadAssistSMS = (ScrollView) view.findViewById(R.id.scrollView_v1);
		mLayoutRoadAssistSMSPASS = (LinearLayout) view.findViewById(R.id.road_assist_send_pass);
		mLayoutRoadAssistNoteFooter = (LinearLayout) view.findViewById(R.id.road_assist_notero_footer);
		mLayoutRoadAssistSMSFooter = (LinearLayout) view.findViewById(R.id.road_assist_send_sms_footer);
		mLayoutRoadAssistSMSPASSFooter = (LinearLayout) view.findViewById(R.id.road_assist_send_sms_pass_footer);
		mLayoutRoadAssistNoteHeader = (LinearLayout) view.findViewById(R.id.road_assist_note_header);
		mLayoutRoadAssistSendHeader = (LinearLayout) view.findViewById(R.id.road_assist_sent_title_header);

		mCheckBox_1 = (CheckBox) view.findViewById(R.id.checkbox_road_assist_electrical);
		// Each of the six listeners sets strCaseNum whatever the new checked state is, then calls
		// handleCheckEvent so the boxes act as a single choice.
		mCheckBox_1.setCheckBoxEventListener(new CheckBoxEventListener()
		{
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
					strCaseNum = "1";
					handleCheckEvent(CHECKBOX_1);
			}
		});

		mCheckBox_2 = (CheckBox) view.findViewById(R.id.checkbox_road_assist_tires);
		mCheckBox_2.setCheckBoxEventListener(new CheckBoxEventListener()
		{
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
					strCaseNum = "2";
					handleCheckEvent(CHECKBOX_2);
			}
		});

		mCheckBox_3 = (CheckBox) view.findViewById(R.id.checkbox_road_assist_cheer);
		mCheckBox_3.setCheckBoxEventListener(new CheckBoxEventListener()
		{
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
					strCaseNum = "3";
					handleCheckEvent(CHECKBOX_3);
			}
		});

		mCheckBox_4 = (CheckBox) view.findViewById(R.id.checkbox_road_assist_oil);
		mCheckBox_4.setCheckBoxEventListener(new CheckBoxEventListener()
		{
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
					strCaseNum = "4";
					handleCheckEvent(CHECKBOX_4);
			}
		});

		mCheckBox_5 = (CheckBox) view.findViewById(R.id.checkbox_road_assist_water);
		mCheckBox_5.setCheckBoxEventListener(new CheckBoxEventListener()
		{
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
					strCaseNum = "5";
					handleCheckEvent(CHECKBOX_5);
			}
		});

		mCheckBox_6 = (CheckBox) view.findViewById(R.id.checkbox_road_assist_towing);
		mCheckBox_6.setCheckBoxEventListener(new CheckBoxEventListener()
		{
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
					strCaseNum = "6";
					handleCheckEvent(CHECKBOX_6);
			}
		});

		strServiceID = activity.getResources().getString(R.string.road_assist_serviceid);
		strApplicationID = activity.getResources().getString(R.string.road_assist_applicationid);
	}

	public static final int CHECKBOX_1 = 1;
	public static final int CHECKBOX_2 = 2;
	public static final int CHECKBOX_3 = 3;
	public static final int CHECKBOX_4 = 4;
	public static final int CHECKBOX_5 = 5;
	public static final int CHECKBOX_6 = 6;
	/**
	 * Checks only the box that matches type and unchecks the rest; for example, type 3 leaves just
	 * the third box checked, and a type outside 1 to 6 clears all six.
	 */
	public void handleCheckEvent(int type)
	{
		mCheckBox_1.setChecked( (type == CHECKBOX_1) ? true : false, false);
		mCheckBox_2.setChecked( (type == CHECKBOX_2) ? true : false, false);
		mCheckBox_3.setChecked( (type == CHECKBOX_3) ? true : false, false);
		mCheckBox_4.setChecked( (type == CHECKBOX_4) ? true : false, false);
		mCheckBox_5.setChecked( (type == CHECKBOX_5) ? true : false, false);
		mCheckBox_6.setChecked( (type == CHECKBOX_6) ? true : false, false);
	}

	/**
	 * Shows the chosen page's header, body and footer and hides the other pages'; an unknown id
	 * leaves visibility unchanged. The button listeners are attached here rather than in init, so
	 * they exist only after the first call, and each call replaces them with equivalent ones.
	 */
	public void setActiveGroupId(int viewGroupId) {
		switch (viewGroupId) {
		case ROAD_ASSIST_NOTE:
			mLayoutRoadAssistNoteHeader.setVisibility(View.VISIBLE);
			mLayoutRoadAssistSendHeader.setVisibility(View.GONE);
			mLayoutRoadAssistNote.setVisibility(View.VISIBLE);
			mLayoutRoadAssistSMS.setVisibility(View.GONE);
			mLayoutRoadAssistSMSPASS.setVisibility(View.GONE);
			mLayoutRoadAssistNoteFooter.setVisibility(View.VISIBLE);
			mLayoutRoadAssistSMSFooter.setVisibility(View.GONE);
			mLayoutRoadAssistSMSPASSFooter.setVisibility(View.GONE);
			break;
		case SEND_SMS:
			mLayoutRoadAssistNoteHeader.setVisibility(View.GONE);
			mLayoutRoadAssistSendHeader.setVisibility(View.VISIBLE);
			mLayoutRoadAssistNote.setVisibility(View.GONE);
			mLayoutRoadAssistSMS.setVisibility(View.VISIBLE);
			mLayoutRoadAssistSMSPASS.setVisibility(View.GONE);
			mLayoutRoadAssistNoteFooter.setVisibility(View.GONE);
			mLayoutRoadAssistSMSFooter.setVisibility(View.VISIBLE);
			mLayoutRoadAssistSMSPASSFooter.setVisibility(View.GONE);
			break;
		case SEND_SMS_PASS:
			mLayoutRoadAssistNoteHeader.setVisibility(View.GONE);
			mLayoutRoadAssistSendHeader.setVisibility(View.VISIBLE);
			mLayoutRoadAssistNote.setVisibility(View.GONE);
			mLayoutRoadAssistSMS.setVisibility(View.GONE);
			mLayoutRoadAssistSMSPASS.setVisibility(View.VISIBLE);
			mLayoutRoadAssistNoteFooter.setVisibility(View.GONE);
			mLayoutRoadAssistSMSFooter.setVisibility(View.GONE);
			mLayoutRoadAssistSMSPASSFooter.setVisibility(View.VISIBLE);
			break;
		}

		mBtnHome1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		mBtnHome2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		// Sets the visible page and the remembered page together so that a later onEnter returns
		// to the form.
		mBtnNextStep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setActiveGroupId(SEND_SMS);
				SEND_SMS_STATIC = SEND_SMS;
			}
		});

		mBtnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder Dialog = new AlertDialog.Builder(activity);
				Context ctx = activity.getApplicationContext();
				// The plate number is checked before the need, so when both are empty only the
				// plate message appears.
				if(strPlateNum != null && strPlateNum.equals("")){
					Dialog.setMessage(ctx.getString(R.string.road_assist_sms_lack_plate_number));
	    			Dialog.setPositiveButton(ctx.getString(R.string.info_confirm),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {} });
	    			Dialog.show();
				}
				else if(strCaseNum != null && strCaseNum.equals("")){
					Dialog.setMessage(ctx.getString(R.string.road_assist_sms_lack_demand));
	    			Dialog.setPositiveButton(ctx.getString(R.string.info_confirm),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {} });
	    			Dialog.show();
				}
				else{
					// Without a SIM nothing is sent and the form stays up; the dialog's button
					// switches back to this layout and dismisses the dialog.
					final boolean isSimReady = SMSSender.isSimReady(ctx);

					if(isSimReady) {
						SMSSender smsSender = new SMSSender(ctx);

						// Uses the position held in LocationEngine.currPos at the moment of
						// sending.
						smsSender.sendGeoSms(LocationEngine.currPos.Lat, LocationEngine.currPos.Lon, strServiceID, strApplicationID, strPlateNum.toString(), strCaseNum.toString());

						// The remembered page moves to the sent page, so re-entering the screen
						// shows the confirmation again.
						SEND_SMS_STATIC = SEND_SMS_PASS;
						setActiveGroupId(SEND_SMS_PASS);
					}
					else {
						final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
						dialog.setMessageTitle(ctx.getString(R.string.road_assist_sms_sent_fail));
						//因为没有SIM卡，无法传送突发路况救急简讯。
						dialog.setMessageBody(ctx.getString(R.string.getlocation_sms_lostsim), Gravity.CENTER);
						dialog.setNegativeButtonListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SceneManager.setUIView(R.layout.info_road_assist);
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				}

			}
		});

		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});

		mBtnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});

		mBtnNumberInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIKeyboardInput ctrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				ctrl.setTitleString(activity.getString(R.string.road_assist_plate_number_input));
				ctrl.setText(strPlateNum);
				ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
				ctrl.setInputCondition(4, 0);
				ctrl.setSupportedInputs(14);
				ctrl.setSaveKeyboardInputMode(false);
				ctrl.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
				ctrl.setKeyboardInputListener(new KeyboardInputListener()
				{
					@Override
					public void OnInputDone(CharSequence str) {
						// Rebuilds the plate from scratch. The text is upper-cased, then every
						// ASCII character other than 0-9 and A-Z is dropped (ranges 0x00-0x2F,
						// 0x3A-0x40 and 0x5B-0x7F), while characters above 0x7F are kept; for
						// example, "ab-1234" becomes "AB1234".
						strPlateNum = "";
						char tempcarid[] = str.toString().toUpperCase().toCharArray();

						for(int i = 0; i < tempcarid.length; i++){
							if((tempcarid[i] >= 0x00 && tempcarid[i] <= 0x2F) || (tempcarid[i] >= 0x3A && tempcarid[i] <= 0x40) || (tempcarid[i] >= 0x5B && tempcarid[i] <= 0x7F)){
								strPlateNum = strPlateNum.concat("");
							}else{
								strPlateNum = strPlateNum.concat("" + tempcarid[i]);
							}
						}
					}
				});

				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		//开启签署道路救援服务的连结
		textViewSigninRrl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
					// Opens the sign-up address from resources in whatever app handles
					// ACTION_VIEW; a failure, such as no app being able to handle it, is caught
					// and only printed.
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(activity.getString(R.string.road_assist_note_signin_url)));
					activity.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		int mode;

		// Any value other than SEND_SMS or ROAD_ASSIST_NOTE falls through to the sent page.
		if(SEND_SMS_STATIC == SEND_SMS)
		{
			mode = SEND_SMS;
		}
		else if(SEND_SMS_STATIC == ROAD_ASSIST_NOTE)
		{
			mode = ROAD_ASSIST_NOTE;
		}
		else
		{
			mode = SEND_SMS_PASS;
		}

		setActiveGroupId(mode);

		// An empty plate shows the example text as the button label.
		if((strPlateNum == null) || (strPlateNum.length() <= 0))
		{
			mBtnNumberInput.setLabelString(activity.getString(R.string.road_assist_plate_number_example));
		}
		else
		{
			mBtnNumberInput.setLabelString(strPlateNum);
		}

		// Restores the single checked box from strCaseNum, which is only ever assigned "1" to "6",
		// so Integer.valueOf can parse it. With nothing chosen, the boxes are left as they are.
		if((strCaseNum != null) && (strCaseNum.length() > 0))
		{
			mCheckBox_1.setChecked( (Integer.valueOf(strCaseNum) == CHECKBOX_1) ? true : false, false);
			mCheckBox_2.setChecked( (Integer.valueOf(strCaseNum) == CHECKBOX_2) ? true : false, false);
			mCheckBox_3.setChecked( (Integer.valueOf(strCaseNum) == CHECKBOX_3) ? true : false, false);
			mCheckBox_4.setChecked( (Integer.valueOf(strCaseNum) == CHECKBOX_4) ? true : false, false);
			mCheckBox_5.setChecked( (Integer.valueOf(strCaseNum) == CHECKBOX_5) ? true : false, false);
			mCheckBox_6.setChecked( (Integer.valueOf(strCaseNum) == CHECKBOX_6) ? true : false, false);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean bRet = true;

		switch(keyCode)
		{
			// Back always goes to the info main screen, whatever page is showing, and the key
			// counts as handled.
			case KeyEvent.KEYCODE_BACK:
			{
				SceneManager.setUIView(R.layout.info_main);

				break;
			}

			default:
			{
				bRet = super.onKeyPressed(keyCode, event);
			}
		}

		return bRet;
	}
}
