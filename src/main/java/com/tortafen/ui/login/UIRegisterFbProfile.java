/*
 * Form that completes registration from a Facebook profile stored in NaviSettings. After
 * super.onCreate, loadProfile prefills the photo, name, birthday, sex and email, so the views must
 * already be bound by then. The send button validates the name and the optional email, then runs
 * registerFacebookUser. That task first fetches a pass by device id and then creates the account
 * with a type-5 request of seven positional values. On success it caches the user name and update
 * time, starts fetchFacebookProfile to save the member data, and leaves through navigateToMain.
 * The birthday row and the text use a date picker that reads and writes the same Chinese date
 * format through FormatUtil.
 */
package com.tortafen.ui.login;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.ErrorResult;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.UserDataResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;

import java.util.Calendar;

public class UIRegisterFbProfile extends LoginBaseActivity {

    private String maleLabel;
    private String femaleLabel;
    private String otherLabel;

    private String maleEnglishLabel;
    private String femaleEnglishLabel;
    private String otherEnglishLabel;
    
    private ImageView photoView;
    private Button sendButton;
    private EditText usernameInput;
    private TextView birthdayText;
    private EditText emailInput;
    private Spinner sexSpinner;

    /**
     * Can be null when no Facebook member is stored; the form then starts empty and the request
     * sends empty strings in the profile slots.
     */
    private MemberInfo profile;

    private LinearLayout usernameLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout sexLayout;
    private LinearLayout emailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadProfile();
    }

    @Override
    public void bindViews() {
        photoView = (ImageView) findViewById(R.id.fb_photo);
        sendButton = (Button) findViewById(R.id.button_send);
        usernameInput = (EditText) findViewById(R.id.edittext_username);
        birthdayText = (TextView) findViewById(R.id.textview_birthday);
        sexSpinner = (Spinner) findViewById(R.id.Spinner_sex);
        emailInput = (EditText) findViewById(R.id.edittext_email);

        usernameLayout = (LinearLayout) findViewById(R.id.linearlayout_username);
        birthdayLayout = (LinearLayout) findViewById(R.id.linearlayout_birthday);
        sexLayout = (LinearLayout) findViewById(R.id.linearlayout_sex);
        emailLayout = (LinearLayout) findViewById(R.id.linearlayout_email);

        maleLabel = getString(R.string.sex_male);
        femaleLabel = getString(R.string.sex_female);
        otherLabel = getString(R.string.sex_other);

        maleEnglishLabel = getString(R.string.sex_male_eng);
        femaleEnglishLabel = getString(R.string.sex_female_eng);
        otherEnglishLabel = getString(R.string.sex_other_eng);
    }

    /**
     * The adapter's order comes from R.array.login_sex. That order must stay aligned with the sex
     * codes used by loadProfile and with the English labels chosen by position. Tapping a row
     * layout forwards to its field: focus plus keyboard for text, the picker for the birthday, and
     * opening the spinner for sex.
     */
    @Override
    public void setListeners() {
        //Setup views
        String[] sexes = getResources().getStringArray(R.array.login_sex);
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<>(this, R.layout.spinner_sex, sexes);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(sexAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        //Set focus event
        usernameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usernameInput.requestFocus();
                AppUtils.showKeyboard(UIRegisterFbProfile.this, usernameInput);
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexSpinner.performClick();
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailInput.requestFocus();
                AppUtils.showKeyboard(UIRegisterFbProfile.this, emailInput);
            }
        });
    }

    private void loadProfile() {
        profile = NaviSettings.UserProfile.getFacebookMember(this);

        if (profile != null) {
            // The photo loads asynchronously into photoView from the profile's image URL.
            new ImageLoadTask(this, photoView, profile.getImageUrlText()).execute();

            usernameInput.setText(profile.getNameText());
            birthdayText.setText(profile.getBirthdayText());
            sexSpinner.setSelection(profile.getSexCode());
            emailInput.setText(profile.getEmailText());

        }

    }

    /**
     * An empty name stops with a message and focus on the name field. A non-empty email must pass
     * the format check and needs a network before sending. An empty email skips both checks and
     * sends at once.
     */
    private void submitForm() {
        if (AppUtils.checkEmptyFieldWithMessage(this, usernameInput, R.string.warning_empty_name)) {
            usernameInput.requestFocus();
            return;
        }
        if (!emailInput.getText().toString().equals("")) {
            if (!isEmailValid()) {
                AppUtils.showMessage(this, getString(R.string.warning_email_format));
                emailInput.requestFocus();
            } else if (AppUtils.ensureNetwork(this)) {
                AppUtils.showToast(this, getString(R.string.register_send));
                registerFacebookUser();
            }
        } else {
            AppUtils.showToast(this, getString(R.string.register_send));
            registerFacebookUser();
        }

    }

    private boolean isEmailValid() {
        return AppUtils.isValidEmail(this, emailInput);
    }

    /**
     * Maps the spinner position to a fixed English word; for example position 1 gives "female",
     * whatever the localized spinner text says.
     */
    private String getSelectedSexEnglishLabel() {
        // Spinner positions are the sex codes of MemberInfo.getSexCode; the labels are those of
        // MemberInfo.getSexLabel.
        return new String[]{"male", "female", "other"}[sexSpinner.getSelectedItemPosition()];
    }

    /**
     * An empty birthday opens the picker on today's date. Otherwise the text is parsed into year,
     * month and day. DatePickerDialog takes a zero-based month, as Calendar.MONTH is, so the
     * parsed month must use the same basis.
     */
    private void showDatePicker() {
        String currentDateString = birthdayText.getText().toString();
        int year, month, day;
        if (currentDateString.isEmpty()) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            int[] date = FormatUtil.parseChineseDate(currentDateString);
            year = date[0];
            month = date[1];
            day = date[2];
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Writes the picked date back with the formatter that pairs with the parser above, so
     * reopening the picker starts from the chosen date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String newDate = FormatUtil.formatChineseDate(year, month, dayOfMonth);
            birthdayText.setText(newDate);
        }
    };


    /**
     * Registers the account in the background behind a cancellable dialog and reads the form
     * fields when the task runs.
     */
    @SuppressLint("StaticFieldLeak")
    public void registerFacebookUser() {
        new AsyncTask<String, Integer, LoginCodeResult>() {

            ProgressDialog progressDialog = null;

            @Override
            protected LoginCodeResult doInBackground(String... params) {
                return register(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtils.createCancellableProgressDialog(UIRegisterFbProfile.this,
                        R.string.ui_dialog_title_register,
                        R.string.ui_dialog_body_msg_wait, this);
                progressDialog.show();
            }

            // Values are positional. Index 0 is the typed name. Index 1 is the stored Facebook
            // profile's name and indexes 2 to 4 come from the edited fields. Index 5 is the
            // profile's id key and index 6 is the app id. Without a profile, 1 and 5 are empty.
            protected LoginCodeResult register(String... params) {
                String appId = getString(R.string.app_id);
                String[] values = new String[]{
                        usernameInput.getText().toString(), //0
                        profile != null ? profile.getNameText() : "", //1
                        birthdayText.getText().toString(), //2
                        getSelectedSexEnglishLabel(), // 3
                        emailInput.getText().toString(), //4
                        profile != null ? profile.getIdKey() : "", //5
                        appId //6
                };
                //First ask for pass
                ErrorResult pass = WebAgent.PassApi.getPassByDid(DeviceUtils.getDeviceId3(UIRegisterFbProfile.this));
                // The error code field of the device-id pass lookup becomes the request's first
                // argument; 5 is the request type.
                AccountRequest regReq = new AccountRequest(pass.getErrorCode(), 5, values);
                return WebAgent.AccountApi.createLocalPlayAccount(UIRegisterFbProfile.this, regReq);
            }

            // A null result maps to "cannot connect". A code other than 1 maps to "cannot
            // register" and clears member data. Code 1 caches the typed name and the update time,
            // then fetches the profile and moves on. The resulting text is shown only in debug
            // builds.
            protected void handleResult(LoginCodeResult result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String confirm = "";
                if (result == null) {
                    confirm = getString(R.string.cannot_connect);
                } else if (result.getResultCode() != 1) {
                    confirm = getString(R.string.cannot_register);
                    MemberHelper.clearMemberData(UIRegisterFbProfile.this);
                } else {
                    confirm = getString(R.string.ui_dialog_body_msg_success);
                    NaviSettings.UserProfile.setCacheUserName(UIRegisterFbProfile.this, usernameInput.getText().toString());
                    NaviSettings.UserProfile.setUserInfoLastUpdated(UIRegisterFbProfile.this, AppUtils.currentTimeString());
                    // The fetch is started before navigateToMain finishes this activity; the task
                    // keeps running after that and saves its result with this activity as context.
                    fetchFacebookProfile(UIRegisterFbProfile.this);
                    navigateToMain();
                }
                if (DebugLog.isDebugEnabled()){
                    AppUtils.showToast(UIRegisterFbProfile.this, confirm);
                }
            }
        }.execute();
    }

    /**
     * Reads where the registration flow was entered from. It logs that value and uses it to build
     * the target intent through UILoginMain.createTargetIntent, then closes this form.
     */
    public void navigateToMain() {
        int comeFromType = NaviSettings.RegisterState.getRegisterComeFromWhere(this);
        AnalyticsHelper.logRegisterClick(this, comeFromType);

        Intent targetIntent = UILoginMain.createTargetIntent(this, comeFromType);
        startActivity(targetIntent);
        finish();
    }

    /**
     * Fetches the user's data with a type-9 request and saves it as member data only when the
     * result code is 1. A null result or any other code is ignored without a message.
     */
    public void fetchFacebookProfile(final Context context) {
        new AsyncTask<Void, Integer, UserDataResult>() {
            @Override
            protected UserDataResult doInBackground(Void... params) {
                return requestProfile(params);
            }

            @Override
            protected void onPostExecute(UserDataResult result) {
                handleProfile(result);
            }

            @Override
            protected void onPreExecute() {
            }

            protected UserDataResult requestProfile(Void... param) {
                String[] values = new String[]{""};
                int type = 9;
                // Clears the pass stored by the not-member dialog; the request itself also carries
                // an empty pass and one empty value.
                NaviSettings.UserProfile.setGetPass(context, "");
                AccountRequest passReq = new AccountRequest("", type, values);
                return WebAgent.AccountApi.getLkUserData(UIRegisterFbProfile.this, passReq);
            }

            protected void handleProfile(UserDataResult result) {
                if (result == null) {
                    return;
                }

                if (result.getResultCode() == 1) {
                    MemberHelper.saveMemberData(context, result);

                }
            }
        }.execute();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_register_fb_profile;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the menu be shown.
        return true;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }
}
