/*
 * Offers the actions for one friend: going home, going back to that friend's info, opening the
 * safety-net password screen, and removing the friend. Removal asks for confirmation, then runs a
 * DEL_FRIEND web-service call through BackgroundTask. A second runnable reads the stored result
 * and picks the next screen. setFriendInfo must be given a friend before Back or Remove is used.
 */
package com.tortafen.ui.gotcha;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIGotchaFriendSetting extends UIControl {

	/**
	 * A field rather than a local because two runnables share it: the background one writes the
	 * call's result and postExecute reads it.
	 */
	private byte mWsResult;
	/**
	 * The friend these actions apply to, set by setFriendInfo and passed back to the friend-info
	 * screen on Back.
	 */
	private FriendInfo friendInfo;
	CompositeButton btnHome, btnBack, btnSafe, btnRemove;

	@Override
	protected void init() {
		findViews();
		setListener();
	}

	private void findViews() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnSafe = (CompositeButton) view.findViewById(R.id.btn_safe);
		btnRemove = (CompositeButton) view.findViewById(R.id.btn_remove);

	}

	private void setListener() {
		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				UIFriendInfo ctrl = (UIFriendInfo) SceneManager.getController(R.layout.gotcha_friend_info);
				// Hands the same friend back so the info screen shows the friend these settings
				// were opened for.
				ctrl.setUserInfo(friendInfo);
				SceneManager.setUIView(R.layout.gotcha_friend_info);

			}
		});

		btnSafe.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				SceneManager.setUIView(R.layout.gotcha_safenet_friend_pw);

			}
		});

		btnRemove.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Captured once, so the delete call and the dialog text use the friend current
				// when Remove was pressed.
				final FriendInfo fi = friendInfo;
				Resources res = activity.getResources();
				final UIMessage msgDialog = new UIMessage(activity,
						UIMessage.DIALOG_CONFIRM_CANCEL);
				
				msgDialog.setMessageTitle(res.getString(R.string.gotcha_friend_del_title));
				// The nickname is read here, so friendInfo must be non-null before Remove is
				// pressed.
				msgDialog.setMessageBody(activity.getResources().getString(R.string.gotcha_friend_del_desc1)+fi.getNickName()+"?",17);
				msgDialog.setMessageBodyText(activity.getResources().getString(R.string.gotcha_friend_del_desc2));
				msgDialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						BackgroundTask bgTask = new BackgroundTask(activity);
						Runnable syncTask = new Runnable() {

							public void run() {
								GeoBotWSClient wsClient = new GeoBotWSClient();
								WebServiceCommand wsCommand = new WebServiceCommand(WebServiceCommand.DEL_FRIEND, fi.getFriendID());
								wsClient.setCommand(wsCommand);
								mWsResult = wsClient.syncStart();
							}
						};

						Runnable postExecute = new Runnable() {

							public void run() {
								// A result of 1 removes the list's selected entry and opens the
								// list; any other value opens the connecting screen.
								if(mWsResult == 1) {
									UIGotchaListMain ctrl = (UIGotchaListMain) SceneManager.getController(R.layout.gotcha_list_main);
									// Removes whatever entry the list currently has selected, not
									// one matched by friend id.
									ctrl.removeSelectedGotcha();
									
									SceneManager.setUIView(R.layout.gotcha_list_main);
									
								}
								else {
									SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
								}
								// Runs after either branch, so the confirm dialog closes whichever
								// screen follows.
								msgDialog.dismiss();
							}
						};

						bgTask.execute(syncTask, postExecute);
					}
				});
				msgDialog.show();
					
			}
		});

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
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	public void setFriendInfo(FriendInfo userInfo) {
		this.friendInfo = userInfo;
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode) {
		// Back is routed to the back button's listener only when that button is visible and
		// enabled, and it is reported handled either way.
		case KeyEvent.KEYCODE_BACK:
			isHandled = true;
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener clickCallback = btnBack.getOnClickListener();
				if (clickCallback != null)
					clickCallback.onClick(btnBack);
			}
			break;
		}
		if (!isHandled) {
			isHandled = super.onKeyPressed(keyCode, event);
		}
		return isHandled;
	}

}
