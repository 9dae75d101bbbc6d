/*
 * Shows the voice timeout layout and finishes itself as soon as it stops, so leaving it removes it
 * from the back stack.
 */
package com.tortafen.vr.ui;

import android.os.Bundle;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BasePoiInfoActivity;

public class HciVoiceTimeOutActivity extends BasePoiInfoActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();

		finish();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.vr_timeout;
	}
}
