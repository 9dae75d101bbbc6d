/*
 * Shows a single line of version-check text, with the same home and back buttons as the other
 * update screens. The caller stores the text through setCheckResult before the screen is entered,
 * and onEnter copies it into the label. The website label is blanked in init.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIVersionUpdateYes2 extends UIControl {

	private TextView tvCheckVersion;
	private String	mCheckResult;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		tvCheckVersion = (TextView) view.findViewById(R.id.update_label_yes2);
		TextView tvPleaseGotoWeb = (TextView) view.findViewById(R.id.update_label_website);
		tvPleaseGotoWeb.setText("");

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coming from home returns home, and coming from the update check returns to the
				// version check. Any other group passes -1.
				int resLayout = -1;
				switch (UIVersionUpdateCheck.getActiveGroup()) {
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
						resLayout = R.layout.home;
						break;
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_UPDATE_CHECK:
						resLayout = R.layout.version_update_check;
						break;
				}

				SceneManager.setUIView(resLayout);
			}
		});
		
		// When entered from home, the home button is hidden and back is relabelled, since back
		// then leads home.
		switch (UIVersionUpdateCheck.getActiveGroup()) {
			case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
				btnHome.setVisibility(View.INVISIBLE);
				btnBack.setLabelString(activity.getResources().getString(R.string.pass));
				break;
		}
	}

	/**
	 * Only the second element is kept, so the array needs at least two entries; the label shows
	 * whatever was stored last.
	 */
	public void setCheckResult(String[] result) {
		mCheckResult = result[1];
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The text is applied on each entry, so a result stored while the screen is hidden appears
		// the next time it is shown.
		tvCheckVersion.setText(mCheckResult);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;

		switch (keyCode) {
			// The back key reuses the back button's listener, so both follow the same route,
			// including -1 for other groups.
			case KeyEvent.KEYCODE_BACK:
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(btnBack);

				handled = true;
				break;

			default:
				handled = super.onKeyPressed(keyCode, event);
				break;
		}

		return handled;
	}

}
