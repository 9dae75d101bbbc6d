/*
 * Collects a new account's details on a form tied to the phone number that arrived as an argument,
 * checks them and sends them to the account service on a background task. onCreate shows the
 * inherited phoneNumber. bindListeners wires the send button, row taps, sex spinner and birthday
 * picker. validateAndSubmit checks the fields in a fixed order and hands off to
 * submitRegistration. submitRegistration packs the values into a positional array and posts it on
 * an AsyncTask. On a success code it stores the profile in NaviSettings and moves on through
 * UILoginMain.createTargetIntent.
 */
package com.tortafen.ui.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.naviking.std.R;
import com.tortafen.request.AccountRequest;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.NaviSettings;

import java.util.Calendar;

public class UILoginRegisterNewAccount extends LoginBaseActivity {

    //ui component variables
    private Button sendButton;
    private TextView birthdayView;
    private TextView phoneNumberView;
    private Spinner sexSpinner;
    
    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText emailField;

    // core layouts
    private LinearLayout usernameLayout;
    private LinearLayout passwordLayout;
    private LinearLayout confirmPasswordLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout sexLayout;
    private LinearLayout emailLayout;



    //data containers
    private String maleName;
    private String femaleName; 
    private String otherName;
    private String maleEnglishName;
    private String femaleEnglishName;
    private String otherEnglishName;
    
    /**
     * Compared with LoginCodeResult.getResultCode() in onResult's switch; both must stay final
     * with constant initializers, or those case labels stop compiling.
     */
    private final int resultCodeFailed = 0;
    private final int resultCodeSucceeded = 1;

    /**
     * Registration type codes that go into slot 0 of the request array; every submit path in this
     * class passes registerTypeFacebook ("2").
     */
    private final String registerTypeNormal = "1"; 
    private final String registerTypeFacebook = "2";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // phoneNumberView is assigned only in initViews, so this call needs initViews to have run
        // inside super.onCreate; it shows whatever phoneNumber holds at that moment.
        showPhoneNumber();
    }
    
    @Override
    public void initViews() {
    	super.initViews(); 

        sendButton = (Button) findViewById(R.id.button_send);
        phoneNumberView = (TextView) findViewById(R.id.textview_phonenum);
        usernameField = (EditText) findViewById(R.id.edittext_username);
        passwordField = (EditText) findViewById(R.id.edittext_password);
        confirmPasswordField = (EditText) findViewById(R.id.editText_confirm_password);        
        birthdayView = (TextView) findViewById(R.id.textview_birthday);
        sexSpinner = (Spinner)findViewById(R.id.Spinner_sex);
        emailField = (EditText) findViewById(R.id.edittext_email);
        
        passwordLayout = (LinearLayout) findViewById(R.id.linearlayout_password);
        confirmPasswordLayout = (LinearLayout) findViewById(R.id.linearlayout_confirm_password);
        usernameLayout = (LinearLayout) findViewById(R.id.linearlayout_username);
        birthdayLayout = (LinearLayout) findViewById(R.id.linearlayout_birthday);
        sexLayout = (LinearLayout) findViewById(R.id.linearlayout_sex);
        emailLayout = (LinearLayout) findViewById(R.id.linearlayout_email);
        
        //i18n
        maleName = getString(R.string.sex_male);
        femaleName = getString(R.string.sex_female);
        otherName = getString(R.string.sex_other);
        
		//string define in English language
        maleEnglishName = getString(R.string.sex_male_eng);
        femaleEnglishName = getString(R.string.sex_female_eng);
        otherEnglishName = getString(R.string.sex_other_eng);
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
    	// An empty bundle leaves phoneNumber as it was; a missing key gives "" rather than null,
    	// and any exception is logged and also leaves the field unchanged.
    	if (args.isEmpty()) {
    		return;
    	}
    	else {
    		try {
    			phoneNumber = args.getString("phoneNumber", "");
        	} catch(Exception ex) {
        		Log.e("UILoginRegisterNewAccount", "Get PhoneNumber Fail");
        	}
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	switch(item.getItemId()) {
	    	// Menu item id 8192 submits through submitRegister without the field checks in
	    	// validateAndSubmit; returning true marks every item as handled.
	    	case 8192:
	    		submitRegister();
	    		break;
    	}
    	return true;
    }
    
    
    private void showPhoneNumber() {
    	phoneNumberView.setText(phoneNumber);
    }
    
    private void validateAndSubmit() {
    	// The rest of the checks run only when checkEmptyString returns false for the phone number
    	// shown on screen.
    	if(!AppUtils.checkEmptyString(this, phoneNumberView.getText().toString(), R.string.warning_empty_data)) {
    		
	    	// Checks stop at the first failure, in this order: password, confirmation and username
	    	// present, password format, passwords equal, then email format if one was typed; any
	    	// failure leaves the request unsent.
	    	if(AppUtils.checkEmptyFieldWithMessage(this, passwordField, R.string.warning_empty_data))
	    	{
	    		passwordField.requestFocus();
	    	}
	    	else if(AppUtils.checkEmptyFieldWithMessage(this, confirmPasswordField, R.string.warning_empty_data))
	    	{
	    		confirmPasswordField.requestFocus();
	    	}
	    	else if(AppUtils.checkEmptyFieldWithMessage(this, usernameField, R.string.warning_empty_data))
	    	{
	    		usernameField.requestFocus();
	    	}
	    	else if (!isPasswordEmpty())
	    	{
	    		passwordField.requestFocus();
	    	}
	    	else if (!passwordsMatch())
	    	{
	    		AppUtils.showMessage(this, getString(R.string.warning_password_confirm));
	    		usernameField.requestFocus();
	    	}
	    	else if (!emailField.getText().toString().equals(""))
	    	{
	    		if (!isEmailValid())
	    		{
	    			AppUtils.showMessage(this, getString(R.string.warning_email_format));	
	    		}
	    		else
	    		{
	    			submitRegistration(this.registerTypeFacebook);	    			
	    			AppUtils.showToast(this, getString(R.string.register_send));	    		
	    		}
	    	}
            else
            {
                submitRegistration(this.registerTypeFacebook);
            }
    		
    	}
    	
    }
    
    private boolean isPasswordEmpty()
    {
    	boolean isPasswordValid = AppUtils.checkPasswordFormat(this, passwordField);
    	return isPasswordValid;
    }
    
    private boolean passwordsMatch()
    {
    	// Exact, case-sensitive comparison of the two fields' text.
    	boolean result = passwordField.getText().toString().equals(confirmPasswordField.getText().toString());
    	return result;
    }
    
    private boolean isEmailValid()
    {
    	boolean result = AppUtils.isValidEmail(this, emailField);
    	return result;
    }
    
    @Override
    public void bindListeners() {
    	
        String male = getString(R.string.male);
        String female = getString(R.string.female);
        String other = getString(R.string.other);
        
        // Spinner entries are the male, female and other strings in that order; submitRegistration
        // sends the selected entry's display text, not its position.
        ArrayAdapter<String> sexArray = new ArrayAdapter<String>(this, R.layout.spinner_sex, new String[]{male, female, other});
        sexArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(sexArray);
        
         sendButton.setOnClickListener(new View.OnClickListener() {
             
             @Override
             public void onClick(View arg0) {
                 validateAndSubmit();
             }
         });
    	
    	 birthdayView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBirthdayPicker();
			}
		});
         
         // Tapping anywhere on a row focuses its field and opens the keyboard; the birthday row
         // opens the date picker and the sex row opens the spinner's dropdown.
         passwordLayout.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 passwordField.requestFocus();
                 AppUtils.showKeyboard(UILoginRegisterNewAccount.this, passwordField);
             }
         });

         confirmPasswordLayout.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 confirmPasswordField.requestFocus();
                 AppUtils.showKeyboard(UILoginRegisterNewAccount.this, confirmPasswordField);
             }
         });

         usernameLayout.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 usernameField.requestFocus();
                 AppUtils.showKeyboard(UILoginRegisterNewAccount.this, usernameField);
             }
         });

         birthdayLayout.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 showBirthdayPicker();
             }
         });

         sexLayout.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 sexSpinner.performClick();
             }
         });

         emailLayout.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 emailField.requestFocus();
                 AppUtils.showKeyboard(UILoginRegisterNewAccount.this, emailField);
             }
         });

    }

    public void submitRegistration(String registrationType) {
        String username = usernameField.getText().toString();
        String account = phoneNumber;
        String birthday = birthdayView.getText().toString();
        String password = passwordField.getText().toString();
        // Base64.DEFAULT appends a trailing newline, so the password "abc" is sent as "YWJj\n";
        // getBytes uses the platform default charset.
        final String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        
    	// Needs the adapter that bindListeners sets on the spinner, since the selected item is
    	// read here.
    	final String sex = sexSpinner.getSelectedItem().toString();
    	
        String email = emailField.getText().toString();
        String deviceId = DeviceUtils.getDeviceId3(this);

        // Slot order is positional: type, username, account (the phone number), encoded password,
        // birthday, sex, email, device id.
        final String[] usernameData = {registrationType, username, account, encodedPassword, birthday, sex,  email, deviceId};

        new AsyncTask<String, Void, LoginCodeResult>() {

            // Created in onPreExecute on the UI thread and dismissed at the start of onResult.
            ProgressDialog progressDialog = null;

            @Override
            protected LoginCodeResult doInBackground(String... params) {
                // Runs off the UI thread; execute() is called with no arguments, so params is
                // empty and sendRequest sends the captured usernameData.
                return sendRequest(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtils.createCancellableProgressDialog(
                		UILoginRegisterNewAccount.this
                		, R.string.ui_dialog_title_register
                		, R.string.ui_dialog_body_msg_wait
                		, this);
                
                progressDialog.show();
            }

            protected LoginCodeResult sendRequest(String... params) {

                AccountRequest getData = new AccountRequest("", 0, usernameData);

                LoginCodeResult getResult = WebAgent.AccountApi
                		.createPhoneAccount(UILoginRegisterNewAccount.this, getData);
                	
                return getResult;
            }

            protected void onResult(LoginCodeResult result) {
                // Dismissed before any outcome is handled, including a null result.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null result gets the generic default_error toast and nothing else.
                if (result == null) {
                    AppUtils.showToast(UILoginRegisterNewAccount.this, getString(R.string.default_error));
                    return;
                }

                int resultCode = result.getResultCode();
                
            	String message = result.getLoginMessage();
            	
                switch (resultCode) {
                	// Stores the raw password text, not the Base64 form that was sent.
                	// passwordField and usernameField are read again at this point, so edits made
                	// while the request ran are what gets stored. Account, birthday, sex and email
                	// are the values captured at submit time.
                	case resultCodeSucceeded: //for resultCode =1, true
                		//save member info
                    	NaviSettings.UserProfile.setLocalkingMember(UILoginRegisterNewAccount.this, account, passwordField.getText().toString(), username, birthday, sex, email);
                		NaviSettings.UserProfile.setCacheUserName(UILoginRegisterNewAccount.this, usernameField.getText().toString());
                		
                		message = getResources().getString(R.string.register_success);
                		
                		NaviSettings.UserProfile.setGetPass(UILoginRegisterNewAccount.this, "");                		
                		AppUtils.showToast(UILoginRegisterNewAccount.this, message);
                		navigateToMain();
                		break;
                		
                	// Code 0 shows the server message only when isValidString accepts it;
                	// otherwise nothing is shown.
                	case resultCodeFailed: //for resultCode=0, false    
                		
                        if (AppUtils.isValidString(result.getLoginMessage())) {
                            message = result.getLoginMessage();	
                    		AppUtils.showToast(UILoginRegisterNewAccount.this, message);

                        }
                		
                		break;

                	// Any other code shows the server message, or default_error when the server
                	// sent no usable text.
                	default:
                		
                        if (AppUtils.isValidString(result.getLoginMessage())) {
                            message = result.getLoginMessage();	
                    		AppUtils.showToast(UILoginRegisterNewAccount.this, message);

                        }
                        else
                        {
                    		AppUtils.showToast(UILoginRegisterNewAccount.this, getString(R.string.default_error));
                        }
                }
            }
            
            void  navigateToMain(){
            	// The origin stored in RegisterState is logged to analytics and also passed to
            	// createTargetIntent; finish() removes this form so Back does not return to it.
            	int fromWhere = NaviSettings.RegisterState.getRegisterComeFromWhere(UILoginRegisterNewAccount.this);
                AnalyticsHelper.logRegisterClick(UILoginRegisterNewAccount.this, fromWhere);
            	
				Intent intent = UILoginMain.createTargetIntent(UILoginRegisterNewAccount.this, fromWhere);
				startActivity(intent);
				finish();        	
                
            }
            

        }.execute();
    }


    private void showBirthdayPicker()
    {
    	int year;
    	int month;
    	int day;
    	
    	String oldContent = birthdayView.getText().toString();
    	// An existing birthday reopens the picker on that date; an empty view opens it on today's
    	// date from Calendar.
    	if(!oldContent.isEmpty())
    	{
    		int[] birthdayArray = FormatUtil.parseChineseDate(oldContent);
    		// DatePickerDialog takes a 0-based month, which Calendar.MONTH supplies below, and
    		// birthdayListener passes that same 0-based month to formatChineseDate.
    		// parseChineseDate must return the month in that same form for a reopened picker to
    		// show the stored date.
    		year = birthdayArray[0];
    		month = birthdayArray[1];
    		day = birthdayArray[2];
    	}
    	else
    	{
    		Calendar cal = Calendar.getInstance();
        	year = cal.get(Calendar.YEAR);
        	month = cal.get(Calendar.MONTH);
        	day = cal.get(Calendar.DAY_OF_MONTH);    		
    	}
		
    	DatePickerDialog dl = new DatePickerDialog(this, birthdayListener, year, month, day);
        dl.show();
    }

    private void submitRegister()
    {
    	// Used by the menu item and by Btn_OnRegisterNewClick; neither path goes through
    	// validateAndSubmit.
    	String registrationType = this.registerTypeFacebook;
    	submitRegistration(registrationType);
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs in order to bind to it.
     */
    public void Btn_OnRegisterNewClick(View view) {
        submitRegister();
    }
    
    @SuppressWarnings("deprecation")
	private DatePickerDialog.OnDateSetListener birthdayListener
    = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // month arrives 0-based from the picker and is passed on unchanged.
            String birthday = FormatUtil.formatChineseDate(year, month, day);
                    
            birthdayView.setText(birthday);
            
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.login_register_new_account;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    

}
