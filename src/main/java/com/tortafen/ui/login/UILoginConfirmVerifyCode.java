/*
 * Lets the user enter a four-character verification code sent to a phone number and checks it with
 * the server before moving on. restoreArguments reads the phone number and an entry type from the
 * launch arguments. Entry type 1 changes the title and button text, and goToNextScreen sends entry
 * type 0 to registration and any other value to password reset. The next button and a menu item
 * both go through submitCaptcha, which checks the length and starts verifyCaptcha. Its background
 * task posts the number and code, then maps the result code to a toast or a screen change.
 */
package com.tortafen.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;

public class UILoginConfirmVerifyCode extends LoginBaseActivity {

	private EditText captchaInput;
	private Button nextButton;
	private Button resendButton;

	/**
	 * Set from the "entryType" argument: 0 leads to registration and any other value to password
	 * reset, and 1 also changes the title and button text.
	 */
	private int entryType;

	/**
	 * Exact number of characters submitCaptcha requires; a 3- or 5-character entry shows the input
	 * hint and sends nothing.
	 */
	private final int captchaLength = 4;
	/**
	 * Counts results that fall into the default branch of handleResult; each submitCaptcha call
	 * sets it back to 0 before sending.
	 */
	private int failCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads entryType, and nextButton when entryType is 1, so both must already be set by this
		// point.
		updateTitle();
	}

	@Override
	public void bindViews() {
		super.bindViews();

		captchaInput = (EditText) findViewById(R.id.edittext_captcha);
		nextButton = (Button) findViewById(R.id.btn_next_confirm);
		resendButton = (Button) findViewById(R.id.button_resend);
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
		// Missing or empty arguments leave phoneNumber and entryType at their current values.
		if (args == null || args.isEmpty()) {
			return;
		}

		// Reset first so that a failure while reading the extras leaves the registration path (0);
		// a missing "entryType" key also gives 0 from getInt.
		entryType = 0;

		try {
			phoneNumber = args.getString("phoneNumber");
			entryType = args.getInt("entryType");
		} catch (Exception e) {

		}

	}

	// entry type 1: came from the forget-password flow
	private void updateTitle() {
		if (entryType == 1) {
			getActionBar().setTitle(R.string.ui_login_btn_login);
			nextButton.setText(R.string.ui_login_btn_verify);
		} else {
			getActionBar().setTitle(R.string.ui_name_login_regist_new_member);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.login_confirm_verify_code;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		int id = item.getItemId();

		// Item id 4096 submits the code the same way the next button does; every item is reported
		// as handled by returning true.
		if (id == 4096) {
			submitCaptcha();
		}

		return true;
	}

	public void verifyCaptcha(final String phoneNumber, final String captcha) {
		new AsyncTask<String, Void, LoginCodeResult>() {

			// Created in onPreExecute and dismissed in handleResult, both on the main thread.
			ProgressDialog progressDialog = null;

			@Override
			protected LoginCodeResult doInBackground(String... params) {
				return requestVerify(params);
			}

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancellableProgressDialog(
						UILoginConfirmVerifyCode.this,
						R.string.ui_dialog_title_confirm_captcha,
						R.string.ui_dialog_body_msg_wait, this);
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				handleResult(result);
			}

			protected LoginCodeResult requestVerify(String... params) {
				// Uses the captured method arguments rather than the varargs given to execute,
				// which carry the same two values.
				String[] param = {phoneNumber, captcha};
				AccountRequest request = new AccountRequest("", 3, param);
				return WebAgent.AccountApi.checkRegisterCaptcha(UILoginConfirmVerifyCode.this, request);
			}

			protected void handleResult(LoginCodeResult result) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// A null result stops here after closing the dialog, with no toast and no screen
				// change.
				if (result == null) {
					return;
				}

				int statusCode = result.getResultCode();

				// Example: 1 opens the next screen; -4008 or -4009 show the fixed captcha_invaild
				// text; -4 shows the server message; any other code, e.g. -1, increments failCount
				// and shows the server message while failCount is 3 or less, and the
				// over-three-times text from 4 on.
				switch (statusCode) {
				case 1:
					goToNextScreen();
					break;
				case -4008:
				case -4009:
					String errMsg = getString(R.string.captcha_invaild);
					AppUtils.showToast(UILoginConfirmVerifyCode.this, errMsg);
					break;
				case -4:
					AppUtils.showToast(UILoginConfirmVerifyCode.this,
							result.getLoginMessage());
					break;
				default:
					failCount++;
					if (failCount <= 3) {
						AppUtils.showToast(
								UILoginConfirmVerifyCode.this,
								result.getLoginMessage());
					} else {

						AppUtils.showToast(UILoginConfirmVerifyCode.this,
										getString(R.string.register_verification_error_over_three_times));
					}
					break;
				}// end switch

				result.getOutputCode();

				final String message = result.getLoginMessage();

				// In debug builds the raw server message is also shown for every result code,
				// including success.
				if (DebugLog.isDebugEnabled()) {
					Toast.makeText(UILoginConfirmVerifyCode.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(phoneNumber, captcha);
	}

	public void Btn_OnNextClick(View v) {

		submitCaptcha();

	}

	private void goToNextScreen() {
		// Only entry type 0 goes to registration; 1 and any other value go to password reset, and
		// both pass the phone number on.
		if (entryType == 0) {
			openRegisterNewAccount();
		} else {
			openResetPassword();
		}
	}

	private void openRegisterNewAccount() {
		Intent intent = new Intent(UILoginConfirmVerifyCode.this,
				UILoginRegisterNewAccount.class);

		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}

	private void openResetPassword() {
		Intent intent = new Intent(UILoginConfirmVerifyCode.this,
				UILoginResetPassword.class);

		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);

	}

	private void submitCaptcha() {
		if (captchaInput.length() != captchaLength) {
			Toast.makeText(this, getString(R.string.ui_login_tv_input_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// reset fail count
		failCount = 0;
		verifyCaptcha(phoneNumber, captchaInput.getText().toString());
	}

	public void Btn_OnAskVerifyCodeAgain(View v) {
		// With no phone number from the launch arguments there is nothing to resend to, so the tap
		// is ignored.
		if (phoneNumber == null) {
			return;
		}
		
		sendCaptcha(this, phoneNumber, false, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
