/*
 * A plain Activity whose onCreate only calls the base onCreate.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity4 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
