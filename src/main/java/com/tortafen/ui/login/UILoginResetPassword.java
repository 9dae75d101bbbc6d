/*
 * Sets a new password for the phone number and captcha received as arguments. The screen shows the
 * number. validateAndSubmit checks the two password fields and network availability. submitReset
 * then posts the number, captcha and Base64 password on an AsyncTask. A result code of 1 returns
 * to UILoginMain with the number as an extra; any other code shows the server's message.
 */
package com.tortafen.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.naviking.std.R;
import com.tortafen.request.AccountRequest;
import com.tortafen.utility.AppUtils;

public class UILoginResetPassword extends LoginBaseActivity {

    //ui component variables
    private TextView phoneNumberView;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private Button finishButton ;
    private String captcha;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // phoneNumberView is assigned only in initViews, so this needs initViews to have run
        // inside super.onCreate.
        phoneNumberView.setText(phoneNumber);
    }
    
    @Override
    public void initViews() {
    	super.initViews();
    	
        finishButton = (Button) findViewById(R.id.button_finish);
        
        phoneNumberView = (TextView) findViewById(R.id.textview_phonenum);
        
        passwordField = (EditText) findViewById(R.id.edittext_password);
        
        confirmPasswordField = (EditText) findViewById(R.id.editText_confirm_password);        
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
    	} else {
    		try {
    			// No defaults are given, so a missing key sets the field to null; an exception is
    			// ignored and leaves any value not yet read as it was.
    			phoneNumber = args.getString("phoneNumber");
    			captcha = args.getString("captcha");
        	} catch(Exception ex) {
        	}    		
    	}
   	
    }
    
    
    @Override
    public void bindListeners() {
    	
       	finishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});        
    	
        passwordField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
           	 passwordField.requestFocus();
                AppUtils.showKeyboard(UILoginResetPassword.this, passwordField);
            }
        });
        
        confirmPasswordField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
           	 confirmPasswordField.requestFocus();
                AppUtils.showKeyboard(UILoginResetPassword.this, confirmPasswordField);
            }
        });
    	
    	
    }
    
    private void validateAndSubmit()
    {
    	
    	// Checks stop at the first failure, in this order: any empty field, password format (no
    	// message is shown here for it), mismatch, then network through ensureNetwork.
    	if(isFieldsEmpty())
    	{
    		AppUtils.showMessage(this, getString(R.string.warning_must_fillin));
    	}
    	else if (!isPasswordFormatValid())
    	{
    		return;
    	}  
    	else if (!passwordsMatch())
    	{
    		AppUtils.showMessage(this, getString(R.string.warning_password_confirm));
    	}
    	else if(AppUtils.ensureNetwork(this))
    	{
    		submitReset();
    	}
    }
    
    
    private boolean isFieldsEmpty()
    {
    	// || short-circuits, so the phone number is tested first and each password field only
    	// while the ones before it are filled.
    	boolean result = 
    			(phoneNumberView.getText().toString().equals("")
    			|| AppUtils.checkEmptyField(this, passwordField)
            	|| AppUtils.checkEmptyField(this, confirmPasswordField))	
            	;
    	
    	return result;
    }
    
    private boolean isPasswordFormatValid()
    {
    	return AppUtils.checkPasswordFormat(this, passwordField);
    }
    
    private boolean passwordsMatch()
    {
    	return passwordField.getText().toString().equals(confirmPasswordField.getText().toString());
    }
    
    
    
    
    
    public void submitReset() {
        
                 
        new AsyncTask<String, Void, LoginCodeResult>() {
 
            Dialog progressDialog = null;

            @Override
            protected LoginCodeResult doInBackground(String... params) {
                return sendRequest(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
            	progressDialog = AppUtils.createCancellableProgressDialog(
                				UILoginResetPassword.this
                				, R.string.ui_login_tv_change_pw
                				, R.string.ui_dialog_body_msg_wait
                				, this);
            	progressDialog.show();
            }

            protected LoginCodeResult sendRequest(String... params) {
                
                // Read from the field on the background thread at send time, not when the button
                // was tapped.
                String password = passwordField.getText().toString();
                // Base64.DEFAULT appends a newline to the encoded text.
                final String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

                // Positional order: phone number, captcha, encoded password; either of the first
                // two is null if its argument was missing.
                final String[] usernameData = {phoneNumber, captcha, encodedPassword};

                AccountRequest getData = new AccountRequest("", 8, usernameData);

                LoginCodeResult getResult = WebAgent.AccountApi.changeNewPassword(UILoginResetPassword.this, getData) ;

                return getResult;
            }

            protected void onResult(LoginCodeResult result) {
                

                int resultCode = result.getResultCode();
                
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
            	// On code 1 goToLogin runs first and finishes this activity, then the success
            	// toast is shown using it.
            	if(resultCode==1)
            	{
                	goToLogin();
                    String message = getString(R.string.change_success);
                    AppUtils.showToast(UILoginResetPassword.this, message);
            	}
            	else
            	{
                    String message = result.getLoginMessage();
            		
                    AppUtils.showToast(UILoginResetPassword.this, message);
            	}
            }
        }.execute();

    }


    private void goToLogin()
    {
    	Intent intent = new Intent(this, UILoginMain.class);
	    // The phoneNumber extra carries the number to UILoginMain. CLEAR_TOP brings an existing
	    // instance forward and closes the screens above it, and finish() also closes this one.
	    intent.putExtra("phoneNumber", phoneNumber);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);		
	    finish();
    }
    
    
    @Override
    public int getLayoutId() {
        return R.layout.login_reset_password;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
