/*
 * Shows the profile saved by the Facebook login helper on an account screen and lets the user pick
 * a birthday. fillFields reads the helper that bindViews creates and copies each non-null saved
 * name, id and birthday into its view. Tapping the birthday field opens dialog 0, a date picker
 * whose listener writes the chosen date back into that field. The associate and image buttons only
 * show a placeholder toast, and the logout button clears the helper's session.
 */
package com.tortafen.ui.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.MemberInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.FacebookLogin;
import com.tortafen.utility.ResultCallback;

/**
 * Connect to facebook account
 * 
 */
public class UILoginFBAccountInfo extends LoginBaseActivity {

	private EditText nameInput;
	private EditText birthdayInput;
	private TextView accountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fillFields();
	}

	@Override
	public void bindViews() {
		super.bindViews();
		accountText = (TextView) findViewById(R.id.tv_account);
		nameInput = (EditText) findViewById(R.id.edit_name);
		birthdayInput = (EditText) findViewById(R.id.edit_birthday);
		birthdayInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the deprecated managed-dialog mechanism; 0 is the only id onCreateDialog
				// builds.
				showDialog(0);

			}
		});

		// The callback ignores its result, so this helper is used only for its saved profile and
		// for clearing the session.
		facebookHelper = new FacebookLogin(this, new ResultCallback() {

			@Override
			public void onResult(MemberInfo result) {

			}
		});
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
		if (args == null || args.isEmpty()) {
			return;
		}

		try {
			phoneNumber = args.getString("phoneNumber");
		} catch (Exception e) {

		}

	}

	private void fillFields() {
		// Each field is copied on its own and skipped when the helper is missing or the value is
		// null, leaving the layout's text in place.
		if (facebookHelper != null
				&& facebookHelper.getSavedProfile().getNameText() != null) {
			nameInput.setText(facebookHelper.getSavedProfile().getNameText());
		}
		if (facebookHelper != null
				&& facebookHelper.getSavedProfile().getIdText() != null) {
			accountText.setText(facebookHelper.getSavedProfile().getIdText());
		}
		if (facebookHelper != null
				&& facebookHelper.getSavedProfile().getBirthdayText() != null) {
			birthdayInput.setText(facebookHelper.getSavedProfile()
					.getBirthdayText());
		}
	}

	/**
	 * Writes the date without zero padding, e.g. year 1990, month index 4 and day 7 give 1990-5-7.
	 */
	private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// Month is 0 based so add 1
			String dateString = year + "-" + (month + 1) + "-" + dayOfMonth;
			birthdayInput.setText(dateString);
		}
	};

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Any id other than 0 falls through to null, so no dialog is built for it.
		switch (id) {
		case 0:
			DatePickerDialog datePick = new DatePickerDialog(this,
					birthdayListener, 2014, 1, 1);
			return datePick;
		}

		return null;
	}

	public void Btn_OnAssociateClick(View v) {
		Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
	}

	public void Btn_OnImageClick(View v) {
		Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
	}

	public void Btn_OnFBlogout(View v) {
		// Clears only the session; the text already filled into the fields stays on screen.
		facebookHelper.clearSession();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int getLayoutId() {
		return R.layout.login_by_fb_account;
	}
}
