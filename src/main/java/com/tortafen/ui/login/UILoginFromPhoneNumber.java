/*
 * Checks a four-character verification code for a phone number with the server and opens the
 * new-account screen when it is accepted. restoreArguments takes the phone number from the launch
 * arguments. Btn_OnNextClick goes through submitCaptcha, which checks the length and starts
 * verifyCaptcha's background request with that number and code. Two other buttons open the
 * phone-number account screen with no extras, or the forgot-password screen with the number passed
 * on.
 */
package com.tortafen.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;

public class UILoginFromPhoneNumber extends LoginBaseActivity {

	private EditText captchaInput;

	/**
	 * Exact number of characters submitCaptcha accepts before sending anything.
	 */
	private final int captchaLength = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void bindViews() {
		super.bindViews();

		captchaInput = (EditText) findViewById(R.id.edittext_captcha);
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
		// Missing or empty arguments leave phoneNumber as it was, and a failure while reading is
		// ignored.
		if (args == null || args.isEmpty()) {
			return;
		}

		try {
			phoneNumber = args.getString("phoneNumber");
		} catch (Exception e) {

		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.login_from_phone_number;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		item.getItemId();

		return true;
	}

	public void verifyCaptcha(final String phoneNumber, final String captcha) {
		new AsyncTask<String, Void, LoginCodeResult>() {

			Dialog dialog = null;

			@Override
			protected LoginCodeResult doInBackground(String... params) {
				return requestVerify(params);
			}

			@Override
			protected void onPreExecute() {
				dialog = AppUtils.createCancellableProgressDialog(
						UILoginFromPhoneNumber.this,
						R.string.ui_dialog_title_confirm_captcha,
						R.string.ui_dialog_body_msg_wait, this);
				dialog.show();
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				handleResult(result);
			}

			protected LoginCodeResult requestVerify(String... params) {
				// Builds the request from the captured arguments, the same two values given to
				// execute.
				String[] param = {phoneNumber, captcha};
				AccountRequest request = new AccountRequest("", 3, param);
				return WebAgent.AccountApi.checkRegisterCaptcha(UILoginFromPhoneNumber.this, request);
			}

			protected void handleResult(LoginCodeResult result) {
				// Holds the debug toast text: a fixed note when the result is null, otherwise the
				// server message.
				String message = "";

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				if (result == null) {
					message = "result is null!";
				} else {

					// This screen decides on getOutputCode, and only the value 1 leads anywhere;
					// any other code just ends the task.
					int statusCode = result.getOutputCode();
					message = result.getLoginMessage();

					if (statusCode == 1) {
						openRegisterNewAccount();
					}
				}

				// Only debug builds show feedback here, so outside them a rejected code produces
				// no toast.
				if (DebugLog.isDebugEnabled()) {

					Toast.makeText(UILoginFromPhoneNumber.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(phoneNumber, captcha);
	}

	public void Btn_OnNextClick(View v) {

		submitCaptcha();

	}

	private void openRegisterNewAccount() {
		Intent intent = new Intent(UILoginFromPhoneNumber.this,
				UILoginRegisterNewAccount.class);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}

	private void submitCaptcha() {
		// E.g. a three-character entry shows the input hint and no request is sent.
		if (captchaInput.length() != captchaLength) {
			Toast.makeText(this, getString(R.string.ui_login_tv_input_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		verifyCaptcha(phoneNumber, captchaInput.getText().toString());
	}

	public void Btn_OnLoginClick(View v) {
		// Starts the account screen with no extras, so the phone number is not passed on.
		Intent intent = new Intent(UILoginFromPhoneNumber.this,
				UILoginPhoneNumberAccountInfo.class);
		startActivity(intent);
	}
	
	public void Btn_OnForgetPWClick(View v) {
		Intent intent = new Intent(UILoginFromPhoneNumber.this,
				UILoginForgetPassword.class);
		// Forwards whatever number came from the arguments, which stays null if none were given.
		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
