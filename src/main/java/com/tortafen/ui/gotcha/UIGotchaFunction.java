/*
 * Menu of gotcha functions whose buttons each open a fixed screen. The add-member and invitation
 * buttons are enabled only while the user's own status is 1, checked again on each entry. Back
 * picks one of two list screens from the value of getExistGotchaList.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaFunction extends UIControl {

	/**
	 * Kept as fields, unlike the other buttons, because onEnter changes their disabled state after
	 * init.
	 */
	private CompositeButton btnNewGcFriend, btnNewGcInvite;
	
	@Override
	protected void init() {
		final CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		final CompositeButton btnSmsFindFriend = (CompositeButton) view
				.findViewById(R.id.gotcha_btn_sms_find_friend);
		final CompositeButton btnSmsLog = (CompositeButton) view
				.findViewById(R.id.gotcha_btn_sms_log);
		final CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnNewGcFriend = (CompositeButton) view.findViewById(R.id.gotcha_btn_new_gc_member);
		btnNewGcInvite = (CompositeButton) view.findViewById(R.id.gotcha_btn_new_gc_invite);

		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);

			}
		});

		btnSmsFindFriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_sms_find_friend);
			}
		});

		btnSmsLog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_sms_history_select);

			}
		});

		btnNewGcFriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.add_gotcha);

			}
		});

		btnNewGcInvite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_invitation_list);

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A value of 1 goes to gotcha_list_main; any other value goes to gotcha_list.
				if(GotchaDataManager.getExistGotchaList() == 1)
					SceneManager.setUIView(R.layout.gotcha_list_main);
				else
					SceneManager.setUIView(R.layout.gotcha_list);

			}
		});
		
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		// Checked on every entry rather than in init, so a status change since the last visit is
		// reflected.
		if(GotchaDataManager.getMyInfo().getStatus() == 1) {
			btnNewGcFriend.setDisabled(false);
			btnNewGcInvite.setDisabled(false);
		}
		else {
			btnNewGcFriend.setDisabled(true);
			btnNewGcInvite.setDisabled(true);
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = false;
		switch (keyCode) {
		// Back is found again by id and triggered only when visible and enabled; the key counts as
		// handled even if nothing runs.
		case KeyEvent.KEYCODE_BACK:
			isHandled = true;
			CompositeButton back = (CompositeButton) view.findViewById(R.id.btn_back);
			if (back.isShown() && !back.isDisabled()) {
				View.OnClickListener clickCallback = back.getOnClickListener();
				if (clickCallback != null) {
					clickCallback.onClick(back);
				}
			}
			break;
		}
		if (!isHandled) {
			isHandled = super.onKeyPressed(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
}
