/*
 * Shows an instruction screen whose only behaviour is navigation: home opens the home layout and
 * back opens the highway cost result layout, while the lifecycle hooks just log under TAG.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIHighwayCostInstruction extends UIControl {
	private static final String TAG = "UIHighwayCostInstruction";

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	@Override
	protected void init() {
		mBtnHome = 		(CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = 		(CompositeButton) view.findViewById(R.id.btn_back);

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back targets a fixed layout rather than a stored previous view.
				SceneManager.setUIView(R.layout.info_highway_cost_result);
			}
		});

	}

	@Override
	protected void loadSubViews() {
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		Log.d(TAG, "onEnter");
	}

	@Override
	protected void onExit() {
		super.onExit();
		Log.d(TAG, "onExit");
	}
}
