/*
 * Registers an account with the Facebook registration type. It sends the account shown on screen
 * with birthday, sex, email and device id to the account service on a background task. initViews
 * fills the account view from phoneNumber and makes the sex and birthday fields open managed
 * dialogs through showDialog, which onCreateDialog builds. Btn_OnRegisterNewClick runs
 * validateAndSubmit, which calls submitFacebookRegistration. Only a success code leads anywhere,
 * to the FB account info screen; unless DebugHelper reports debug enabled, any other outcome shows
 * the user nothing.
 */
package com.tortafen.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.naviking.std.R;
import com.tortafen.request.AccountRequest;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;

public class UILoginRegisterNewAccountbyFB extends LoginBaseActivity {

    //ui component variables
    private EditText nameField;
    private EditText passwordField;
    private TextView accountView;
    private EditText birthdayField;
    private EditText sexField;
    private EditText emailField;

    //data containers
    private final int resultCodeFailed = 0;
    private final int resultCodeSucceeded = 1;

    private final String registerTypeNormal = "1"; 
    private final String registerTypeFacebook = "2";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initViews() {
    	super.initViews();

        accountView = (TextView) findViewById(R.id.et_account);
        // Shows phoneNumber as it stands when initViews runs; restoreArguments in this class sets
        // nothing.
        accountView.setText(phoneNumber);
        
        sexField = (EditText) findViewById(R.id.edit_sex);
        sexField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showDialog ids map to onCreateDialog: 1 is the sex chooser, 0 the date picker.
				showDialog(1);
			}
		});
        
        birthdayField = (EditText) findViewById(R.id.edit_birthday);
        birthdayField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});

        emailField = (EditText) findViewById(R.id.edit_email);
        
        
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
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	item.getItemId();
    	return true;
    }

 
    public void submitFacebookRegistration(String registrationType) {
        final String accountName = accountView.getText().toString();
        final String deviceId = DeviceUtils.getDeviceId3(this);
        final String birthday = birthdayField.getText().toString();
        final String sex = sexField.getText().toString();
        final String email = emailField.getText().toString();

        // Username and password slots are sent empty. The other slots keep the positional order
        // type, username, account, password, birthday, sex, email, device id.
        final String[] usernameData = {registrationType, "", accountName, "", birthday, sex, email, deviceId};

        new AsyncTask<String, Void, LoginCodeResult>() {

            Dialog progressDialog = null;


            @Override
            protected LoginCodeResult doInBackground(String... params) {
                // The values passed to execute arrive as params, but sendRequest does not read
                // them and sends the captured usernameData.
                return sendRequest(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
            	progressDialog = AppUtils.createCancellableProgressDialog(
            				UILoginRegisterNewAccountbyFB.this
            				, R.string.ui_dialog_title_register
            				, R.string.ui_dialog_body_msg_wait
            				, this);
            	
            	progressDialog.show();
            }

            protected LoginCodeResult sendRequest(String... params) {

                AccountRequest getData = new AccountRequest("", 0, usernameData);
                LoginCodeResult getResult = WebAgent.AccountApi.createPhoneAccount(UILoginRegisterNewAccountbyFB.this, getData) ;

                return getResult;
            }

            protected void onResult(LoginCodeResult result) {                
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
                // The message is displayed only while DebugHelper.isDebugEnabled() is true; a null
                // result shows the fixed text "result is null!".
                String message = (result == null) ? "result is null!" : result.getLoginMessage();

                if (DebugHelper.isDebugEnabled()) {
                  Toast.makeText(UILoginRegisterNewAccountbyFB.this, message, Toast.LENGTH_SHORT).show();
                }
                // Only code 1 moves on, and this activity is not finished, so Back returns to the
                // form.
                if (result != null && result.getResultCode() == resultCodeSucceeded) {
                  openAccountInfo();
                }
            }

        }.execute(accountName, "", "", deviceId, registrationType);
    }
    
    
    
    private void validateAndSubmit()
    {
    	// Each check runs only when its view is non-null. A blank account, then a password under 8
    	// characters, then a blank name each stop submission with a toast.
    	if(accountView != null && accountView.length() < 1)
    	{
    		Toast.makeText(this, "please input your name", Toast.LENGTH_SHORT).show();
			return;    		
    	}
    	
    	InputMethodManager inputMethodmanager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
    	
    	if(passwordField != null && passwordField.length() < 8)
    	{
    		passwordField.requestFocus();
    		inputMethodmanager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
    		Toast.makeText(this, getString(R.string.ui_login_hint_please_input_password), Toast.LENGTH_SHORT).show();
			return;
    	}

    	if(nameField != null && nameField.length() < 1)
    	{
    		nameField.requestFocus();
    		inputMethodmanager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
    		Toast.makeText(this, getString(R.string.ui_error_msg_please_input_name), Toast.LENGTH_SHORT).show();
			return;
    	}
    	
    	
    	String registrationType = this.registerTypeFacebook;
    	submitFacebookRegistration(registrationType);
    }

    
    public void Btn_OnRegisterNewClick(View view) {
    	validateAndSubmit();
    }
    
    @Override
    public void bindListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_register_new_account_by_fb;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void openAccountInfo() {
		Intent intent = new Intent(this, UILoginFBAccountInfo.class);
		
		// With CLEAR_TOP, if an account info screen is already in the task, the activities above
		// it, this one included, are closed and it is brought to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
		startActivity(intent);		
	}
    
  
    private DatePickerDialog.OnDateSetListener birthdayListener= 
            new DatePickerDialog.OnDateSetListener() {

         @Override
         public void onDateSet(android.widget.DatePicker view, int year,
                        int month, int day) {

             // DatePicker months are 0-based, hence the +1, and nothing is zero-padded: year Y,
             // month index 0, day 5 gives "Y-1-5".
             String birthday = "" + year + "-" + (month + 1) + "-" + day;
                     
             birthdayField.setText(birthday);

         }
    };
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
           case 0:
               // Managed dialogs are created once per id and then reused. The picker first opens
               // on year 2014, month index 1 (February, since months are 0-based), day 1, and
               // afterwards keeps the last date chosen.
               return new DatePickerDialog(this, birthdayListener, 2014, 1,1);
           case 1:
        	   return createSexDialog();
        }
        // Any id other than 0 or 1 yields no dialog.
        return null;
     }
    
    
    private AlertDialog createSexDialog()
    {
    	final CharSequence[] sexItems = {getString(R.string.male),
    			getString(R.string.female) };
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The first item starts checked, and tapping an item writes it to sexField at once. OK
		// writes the checked item again, so pressing OK without tapping fills in the first item.
		builder.setSingleChoiceItems(sexItems, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
	                    sexField.setText(sexItems[item].toString());
					}
				});
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						sexField.setText(sexItems[checked].toString());
					}
				});

	    return builder.create();        
    }
}
