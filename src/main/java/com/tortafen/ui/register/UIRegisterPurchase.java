/*
 * A registration screen for one purchase item, which collects an authorization number and a
 * verification number and shows the device hardware id. Callers must call setPurchaseData before
 * the screen is entered, because onEnter reads mPurchaseData.name. Both numbers are typed on the
 * shared keyboard_input controller; its callback saves the text into a field and the button label,
 * and onEnter then rebuilds the labels from those fields. Register checks that the fields are not
 * blank, runs the parity check and authentication through AuthManager, and on success asks
 * PurchaseManager for the product id and shows a dialog that leads to the purchase list.
 */
package com.tortafen.ui.register;

import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.widget.CompositeButton;

public class UIRegisterPurchase extends UIControl {

	private CompositeButton btnReg;
	private CompositeButton btnCancel;
	private TextView tvTitle;
	private TextView tvIMEINumber;
	private CompositeButton btnAuthNumber;
	private CompositeButton btnVerifyNumber;
	
	private static final int GROUP_REGISTRATION_REMIND = 1;
	private static final int GROUP_REGISTRATION_INPUT = 2;
	private static String strRegMsg = "";
	
	/**
	 * After init this is never null, because a null hardware id is replaced by "".
	 */
	private String strIMEI = "";
	private String strAuthNumber = "";
	private String strVerifyNumber = "";
	private PurchaseData mPurchaseData = null;
	
	@Override
	protected void init() {
		findViews();
		setListenser();
		// The hardware id is read once per controller in init, not on each entry.
		strIMEI = AuthManager.GetHardwareId(activity.getApplicationContext());
		if ( strIMEI == null) {
			strIMEI = "";
		}
	}
	
    private void findViews() {
    	btnReg = (CompositeButton) view.findViewById(R.id.register_remind_btn_register);
		btnCancel = (CompositeButton)view.findViewById(R.id.register_remind_btn_cancel);
		tvTitle = (TextView)view.findViewById(R.id.mTitle);
		tvIMEINumber = (TextView)view.findViewById(R.id.step_label_number);
		btnAuthNumber = (CompositeButton)view.findViewById(R.id.register_btn_authorize);
		btnVerifyNumber = (CompositeButton)view.findViewById(R.id.register_btn_verify);
    }
    
    private void setListenser() {
    	btnReg.setOnClickListener(listenerBtnReg);
    	btnCancel.setOnClickListener(listenerBtnCancel);
    	btnAuthNumber.setOnClickListener(listenerAuthInput);
    	btnVerifyNumber.setOnClickListener(listenerVerifyInput);
    }

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		// setTitle skips a null name, but a null mPurchaseData itself is not checked here.
		setTitle(mPurchaseData.name);
		if (tvIMEINumber != null) {
			tvIMEINumber.setText(strIMEI);
		}
		// An empty number shows the Insert placeholder as the button label; otherwise the label
		// shows the stored digits.
		if (strAuthNumber.length()==0) {
			btnAuthNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
		} else {
			btnAuthNumber.setLabelString(strAuthNumber);
		}
		if (strVerifyNumber.length()==0) {
			btnVerifyNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
		} else {
			btnVerifyNumber.setLabelString(strVerifyNumber);
		}
	}
	
	@Override
	protected void onExit() {
	}

	@Override
	protected void unloadSubViews() {
	}
	
	private OnClickListener listenerBtnReg = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// dialog is final so the inner button listeners can capture it to dismiss it.
			final UIMessage dialog;
			// The blank check reads the text shown on the IMEI label and the two button labels,
			// not the string fields.
			if (!tvIMEINumber.getText().equals("")
				&& !btnAuthNumber.getLabel().getText().equals("")
				&& !btnVerifyNumber.getLabel().getText().equals("")) {
				// All three AuthManager calls always run. Registration succeeds only when the
				// parity check and doAuthentication both return true, and doAuthentication gets
				// the IMEI, the code derived from the verification number, and that number itself.
				boolean paringCheck = AuthManager.checkParityCorrect(strVerifyNumber);
				String authResult = AuthManager.getAuthCode(strVerifyNumber);
				boolean statusCode = AuthManager.doAuthentication(strIMEI, authResult, strVerifyNumber);
					if (paringCheck && statusCode) {
						// The product id lookup runs for mPurchaseData before the success dialog
						// is built.
						PurchaseManager.getProductID(mPurchaseData);
						dialog = new UIMessage(activity, 
								4);
						dialog.setMessageBody(activity.getString(R.string.purchase_hint_dialog_title));
						dialog.setMessageBodyText(activity.getString(R.string.purchase_hint_dialog_desc));
						dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
						// On success the negative button opens the purchase list and then
						// dismisses the dialog.
						dialog.setNegativeButtonListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SceneManager.setUIView(R.layout.setting_purchase_list);
								dialog.dismiss();
							}
						});
						
					} else {
						// The failure dialog gets no button listener here, so its buttons keep
						// whatever UIMessage sets up itself.
						dialog = new UIMessage(activity, 
								3);
						dialog.setMessageBody(activity.getString(R.string.register_fail));
						dialog.setMessageBodyText(activity.getString(R.string.register_fail_des));
						dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
					}
				// The app title and the hidden home button are applied to both the success and the
				// failure dialogs.
				dialog.setMessageTitle(activity.getString(R.string.app_name));
				dialog.getHomeBtn().setVisibility(View.GONE);
				dialog.show();
			} else {
				dialog = new UIMessage(activity, 
						4);
				dialog.setMessageBody("資料錯誤");
				dialog.setMessageBodyText("欄位請勿空白");
				dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
				// On blank input the dialog only dismisses itself, and the user stays on this
				// screen.
				dialog.setNegativeButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	};
	
	private OnClickListener listenerBtnCancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			returnToPrevious();
		}
	};
	
	private OnClickListener listenerAuthInput = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard controller is shared, so every setting is set again on each open to
			// clear leftovers from its last user. The current value is loaded first, so the user
			// edits it instead of starting over.
			UIKeyboardInput ctrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			
			ctrl.disableHomeKey(true);
			ctrl.setTitleString(activity.getString(R.string.register_step_authorize_hint));
			ctrl.setText(strAuthNumber);
			ctrl.setInputType(1);
			ctrl.setInputCondition(8, 0);
			ctrl.setSupportedInputs(4);
			ctrl.setSaveKeyboardInputMode(false);
			ctrl.setActiveInputType(4);
			ctrl.setKeyboardInputListener(new com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener() {
				public void OnInputDone(CharSequence str) {
					// This runs when input finishes, so the field and the label are both set
					// before onEnter runs again.
					strAuthNumber = str.toString();
					//set label string
					btnAuthNumber.setLabelString(str);
				}
			});
			
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	private OnClickListener listenerVerifyInput = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This matches the authorization input except for the title, the loaded text, the
			// first setInputCondition argument and the field and label it fills.
			UIKeyboardInput ctrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			
			ctrl.disableHomeKey(true);
			ctrl.setTitleString(activity.getString(R.string.register_step_verify_hint));
			ctrl.setText(strVerifyNumber);
			ctrl.setInputType(1);
			ctrl.setInputCondition(6, 0);
			ctrl.setSupportedInputs(4);
			ctrl.setSaveKeyboardInputMode(false);
			ctrl.setActiveInputType(4);
			ctrl.setKeyboardInputListener(new com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener() {
				public void OnInputDone(CharSequence str) {
					strVerifyNumber = str.toString();
					//set label string
					btnVerifyNumber.setLabelString(str);
				}
			});
			
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// ret starts true, so Back and centre are consumed even when the matching button is hidden
		// or disabled.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			if (btnCancel.isShown() && !btnCancel.isDisabled()) {
				OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(btnCancel);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER: 
			// Centre works like pressing Register, blank-field check and dialogs included.
			if (btnReg.isShown() && !btnReg.isDisabled()) {
				OnClickListener ClickListener = btnReg.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(btnReg);
			}
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}	

		return ret;
	}
	
	/**
	 * This must be called before the screen is entered; the reference is stored as given.
	 */
	public void setPurchaseData(PurchaseData data) {
		mPurchaseData = data;
	}
	
	private void setTitle(String strTitle) {
		// A null title or a missing title view leaves the old text in place.
		if (strTitle != null && tvTitle != null) {
			tvTitle.setText(strTitle);
		}
	}
}
