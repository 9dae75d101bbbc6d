/*
 * Asks the server to send a password-reset verification code to a ten-character phone number and,
 * on success, opens the screen that confirms it. The ask-code button calls
 * checkPhoneAndSendVerifyRequest, which checks the typed length and network access, stores the
 * number in the inherited phoneNumber field and starts sendVerifyRequest. That background task
 * posts the number. Back on the main thread it closes its progress dialog and maps the result code
 * to a toast, or for code 1 to a saved timestamp and the confirm screen, which receives the number
 * as an extra.
 */
package com.tortafen.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;

public class UILoginForgetPassword extends LoginBaseActivity {


	/**
	 * Where the user types the phone number; getPhoneNumber reads it afresh on each call.
	 */
	protected EditText phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void bindViews() {
		super.bindViews();
		phoneInput = (EditText) findViewById(R.id.et_phone_number);
	}

	@Override
	public void setupListeners() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void restoreArguments(Bundle args) {
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.login_forget_password;
	}
	
	/**
	 * Returns the currently typed text, starting from an empty string as the default.
	 */
	public String getPhoneNumber(){
		String phoneNumber = "";
		if(!phoneInput.equals("")){
			phoneNumber = phoneInput.getText().toString();
		}
		
		return phoneNumber;
	}
	
	private void checkPhoneAndSendVerifyRequest(){
		// Only exactly 10 characters pass; 9 or 11 show the check-phone toast and nothing is sent.
		if(getPhoneNumber().length()!=10){
			Toast.makeText(this, getString(R.string.ui_error_msg_please_check_phone_number), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Stored in the shared field because both requestCode and goToConfirm read phoneNumber
		// when they run.
		phoneNumber = getPhoneNumber();
		
		// When ensureNetwork reports no network, nothing is sent.
		if (!AppUtils.ensureNetwork(this)) {
			return;
		}
		
		sendVerifyRequest(this);
	}
	 

	
	public void sendVerifyRequest(final Context context) {
		new AsyncTask<Void, Void, LoginCodeResult>() {

			Dialog dialog = null;

			@Override
			protected LoginCodeResult doInBackground(Void... params) {
				return requestCode(params);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				handleResult(result);
			}
			
			@Override
			protected void onPreExecute() {
				dialog = AppUtils.createCancellableProgressDialog(
						context,
						R.string.ui_dialog_title_ask_captcha,
						R.string.ui_dialog_body_msg_wait, this);
				dialog.show();
			}
			
			protected LoginCodeResult requestCode(Void... params) {
				// Reads the phoneNumber field when the task runs, which is the value
				// checkPhoneAndSendVerifyRequest stored just before starting it.
				String[] param = {phoneNumber};
				AccountRequest request = new AccountRequest("", 6, param);
				return WebAgent.AccountApi.sendForgetPasswordCaptcha(UILoginForgetPassword.this, request);
			}
			
			protected void handleResult(LoginCodeResult result) {
				int statusCode = result.getResultCode();
				
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
				// Example: 0 shows the server message only if it is a valid string, otherwise
				// nothing; 1 moves on; any other code, e.g. -2, shows the server message, or
				// default_error when that message is not a valid string.
				switch (statusCode) {
				case 0:
					showErrorMessage(result.getLoginMessage());
					break;
				case 1:
					goToConfirm();
					break;
				default:
					if (AppUtils.isValidString(result.getLoginMessage())) {
						AppUtils.showToast(
								UILoginForgetPassword.this,
								result.getLoginMessage());
					} else {
						AppUtils.showToast(
								UILoginForgetPassword.this,
								getString(R.string.default_error));
					}
					break;
				}
				
			}
			
			void showErrorMessage(String errMsg){
				if (AppUtils.isValidString(errMsg)) {
					AppUtils.showToast(UILoginForgetPassword.this, errMsg);
				}
			}
			
			void goToConfirm(){
				// Reached only for result code 1: the current time is saved through NaviSettings
				// before the toast and the next screen.
				NaviSettings.UserProfile.setSendNewsletters(
						UILoginForgetPassword.this,
						AppUtils.currentTimeString());
				AppUtils.showToast(
						UILoginForgetPassword.this,
						getString(R.string.register_login_error_phone_no_check));
				
				Intent intent = new Intent(
						UILoginForgetPassword.this,
						UILoginConfirmForgetPassword.class);
				intent.putExtra("phoneNumber", phoneNumber);
				startActivity(intent);
			}
			
		}.execute();
	}

	public void Btn_OnAskVerifyCodeClick(View v){
		checkPhoneAndSendVerifyRequest();	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
