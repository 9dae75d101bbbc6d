/*
 * Confirmation screen for restoring factory settings. Confirm, or the D-pad center key, clears the
 * common settings preferences, reloads defaults through the activity, marks VR purchased when
 * voice navigation is authorized and VR is not hidden, reloads POI settings, then shows a message
 * dialog whose close button returns to the main settings screen. Cancel and the back key go
 * straight to the main settings screen, and home goes to the home layout.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.POISettingManager;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class UIFactorySettingConfirm extends UIControl {

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void init() {
		final CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);

		final CompositeButton btnConfirm = (CompositeButton) view
				.findViewById(R.id.btn_confirm);

		final CompositeButton btnCancel = (CompositeButton) view
				.findViewById(R.id.btn_cancel);

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);

			}

		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reset();

			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.setting_main);
			}

		});

	}

	private void reset() {
		// remove all temp settings and reset to default
		SharedPreferences sp = SettingsManager
				.getSharedPreferences("GeoBot_common_settings");
		// commit() writes synchronously, so the loadSettings call that follows already sees the
		// cleared preferences.
		sp.edit().clear().commit();

		// load default settings
		((NaviKing) activity).loadSettings(true);
		
		// mark VR as purchased when voice navigation is authorized
		if (AuthManager.CheckVoiceNavi(activity) && !VRUtils.IsNotShowVR(activity)) {
			PurchaseManager.SetPurchaseVRDone(activity);
		}
		
		//set to default
		POISettingManager poiManager =  new POISettingManager(activity);
		poiManager.loadSetting();

		// Shown only after every reset step has run; closing it navigates to the main settings
		// screen first, then dismisses the dialog.
		final UIMessage ctrl = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
		ctrl.setMessageTitle(activity
				.getString(R.string.factory_setting_confirm_name));
		ctrl.setMessageBody(activity
				.getString(R.string.factory_setting_confirm_done),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		ctrl.setNegativeButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.setting_main);
				ctrl.dismiss();
			}

		});
		ctrl.show();
	}

	@Override
	protected void onEnter() {
		super.onEnter();

	}

	@Override
	protected void onExit() {
		super.onExit();

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Starts true so back and center are consumed even when the matching button has no
		// listener.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 按下左鍵，同button back的動作
		{
			final CompositeButton btnCancel = (CompositeButton) view
					.findViewById(R.id.btn_cancel);
			final View.OnClickListener ClickListener = btnCancel.getOnClickListener();

			if (ClickListener != null) {
				ClickListener.onClick(btnCancel);
			}
		}
			break;

		// Center acts like pressing confirm, so the reset runs without a further prompt.
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			final CompositeButton btnConfirm = (CompositeButton) view
					.findViewById(R.id.btn_confirm);
			final View.OnClickListener ClickListener = btnConfirm
					.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnConfirm);
			}
			break;
		}
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		return ret;
	}
}
