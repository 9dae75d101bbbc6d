/*
 * Shows the info_report_problem layout; state restoration and listener setup are empty, so it adds
 * no behaviour of its own.
 */
package com.tortafen.ui.info;

import android.os.Bundle;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class UIReportProblem extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_report_problem;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {

	}

	@Override
	public void initListeners() {

	}
}
