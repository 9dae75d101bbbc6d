/*
 * Shows the no-permission dialog from DialogUtils as soon as the activity is created, without
 * setting any content view of its own.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.os.Bundle;

import com.tortafen.utility.DialogUtils;

public class UIRegister extends Activity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		showRegisterDialog();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	

    private void showRegisterDialog() {
    	DialogUtils.createNoPermissionDialog( this ).show();
    }


}
