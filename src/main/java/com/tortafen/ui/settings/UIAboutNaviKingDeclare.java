/*
 * Shows a static statement page from its layout, with no extras or listeners; the about and member
 * pages open it from their declare buttons when debug is off.
 */
package com.tortafen.ui.settings;

import android.os.Bundle;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class UIAboutNaviKingDeclare extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMenuResId(0);
	}

	@Override
	protected void onInitExtra(Bundle bundle) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_about_naviking_declare;
	}

	@Override
	public void setListeners() {
	}

}
