/*
 * Shows one invitation picked in the invitation list and lets the user accept or decline it
 * through the web service. onEnter fetches the list controller from SceneManager and keeps it in
 * mCtrlInviteList. Both action buttons read the selected invite and call removeSelectedInvitation
 * through that field, so they work only after onEnter has run. Each action runs a blocking client
 * call in the BackgroundTask's first Runnable and stores the reply in mWsResult. The second
 * Runnable branches on that reply: 1 updates local data and the screen, and any other value
 * switches to the weblocation_webdb_connecting view.
 */
package com.tortafen.ui.gotcha;

import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIGotchaInvitationInfo extends UIControl {

	private UIGotchaInvitationList mCtrlInviteList;
	/**
	 * Reply code from the last accept or decline call. The exec Runnable writes it and postExec
	 * reads it, so this field is the only path by which the two pass the result.
	 */
	private byte mWsResult;
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnAgree = (CompositeButton)view.findViewById(R.id.agree_gotcha_invitation);
		CompositeButton btnDecline = (CompositeButton)view.findViewById(R.id.decline_gotcha_invitation);
		CompositeButton btnClose = (CompositeButton)view.findViewById(R.id.btn_close);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnAgree.setOnClickListener(new View.OnClickListener() {
			//若加入好友，則更新 FriendList 頁面
			public void onClick(View v) {
				//do it asyncly
				BackgroundTask bgTask = new BackgroundTask(activity);
				Runnable exec = new Runnable(){
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						// The invite ID comes from the list's current selection, so the list must
						// still hold that invite at the index it recorded when the row was
						// clicked.
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.ACCEPT_INVITE, mCtrlInviteList.getSelectedInvite().getInviteID());
						client.setCommand(cmd);
						mWsResult = client.syncStart();
					}
				};
				
				Runnable postExec = new Runnable(){
					public void run() {
						// Only a reply of exactly 1 counts as success; every other value sends the
						// user to the connecting view instead.
						if(mWsResult == 1){
							Resources res = activity.getResources();
							final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
							msgDialog.setMessageTitle(res.getString(R.string.new_gotcha_invitation));
							UIGotchaInvitationList control = (UIGotchaInvitationList)SceneManager.getController(R.layout.gotcha_invitation_list);
							// The dialog body is the inviter name the list stored at click time,
							// followed by the "already added to friends list" string.
							CharSequence name = control.getSelectedInvitorName();
							StringBuilder sbInvitorInfo = new StringBuilder();
							sbInvitorInfo.append(name).append(activity.getResources().getString(R.string.already_added_to_friends_list));
							msgDialog.setMessageBody(sbInvitorInfo.toString(), 16, 20);
							msgDialog.setNegativeButtonListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Saves the list's previous value and writes it back after
									// setUIView, so the list keeps the back target it had before
									// this dialog sent the user to it.
									int previous = SceneManager.getController(R.layout.gotcha_invitation_list).getPrevious();
									SceneManager.setUIView(R.layout.gotcha_invitation_list);
									SceneManager.getController(R.layout.gotcha_invitation_list).setPrevious(previous);
									msgDialog.dismiss();
								}
							});
							msgDialog.show();
							// Flags the friend data as changed and adds the new friend to the
							// offline array, with zero numeric fields and the invite's nickname,
							// so lists built from that array show the friend right away.
							GotchaDataManager.setFriendsInfoUpdated(true);
							GotchaDataManager.getOfflineFriendInfoArray().add(new FriendInfo(mCtrlInviteList.getSelectedInvite().getInviteID(), 0.0f, 0.0f, (byte)0, 0l, mCtrlInviteList.getSelectedInvite().getNickName()));
							// This must come after the FriendInfo above. Removal shifts the invite
							// array, so getSelectedInvite would then return the next invite, or
							// fail if the removed one was last.
							mCtrlInviteList.removeSelectedInvitation();
						}else{
							SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
						}
					}
				};
				bgTask.execute(exec, postExec);
			}
		});
		
		btnDecline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//do it asyncly
				BackgroundTask bgTask = new BackgroundTask(activity);
				Runnable exec = new Runnable(){
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						// Decline sends DENY_INVITE where Agree sends ACCEPT_INVITE. On success it
						// only drops the invite, adds no friend, and returns to the list.
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.DENY_INVITE, mCtrlInviteList.getSelectedInvite().getInviteID());
						client.setCommand(cmd);
						mWsResult = client.syncStart();
					}
				};
				
				Runnable postExec = new Runnable(){
					public void run() {
						if(mWsResult == 1){
							mCtrlInviteList.removeSelectedInvitation();
							// The same save-and-restore of the list's previous value as in the
							// Agree dialog, so returning to the list keeps its back target.
							int previous = SceneManager.getController(R.layout.gotcha_invitation_list).getPrevious();
							SceneManager.setUIView(R.layout.gotcha_invitation_list);
							SceneManager.getController(R.layout.gotcha_invitation_list).setPrevious(previous);
						}else{
							SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
						}
					}
				};
				bgTask.execute(exec, postExec);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close goes back through the base class's returnToPrevious, unlike Home, which
				// always goes to the home view.
				returnToPrevious();
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// This must run before any button is pressed, because the click handlers dereference
		// mCtrlInviteList.
		mCtrlInviteList = (UIGotchaInvitationList)SceneManager.getController(R.layout.gotcha_invitation_list);
		CharSequence name = mCtrlInviteList.getSelectedInvitorName();
		StringBuilder sbInvitorInfo = new StringBuilder();
		sbInvitorInfo.append(name).append(activity.getResources().getString(R.string.invite_to_join_gotcha));
		TextView tvInvitorInfo = (TextView)view.findViewById(R.id.gotcha_invitation_info);
		tvInvitorInfo.setText(sbInvitorInfo.toString());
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
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnClose = (CompositeButton)view.findViewById(R.id.btn_close);
			// Back acts like pressing Close, but only when Close is visible and enabled. The key
			// is reported handled either way, so it never reaches the base class.
			if (btnClose.isShown() && !btnClose.isDisabled()) {
				View.OnClickListener ClickListener = btnClose.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnClose);
			}
			isKeyDown = true;
			break;
		default:
			isKeyDown = super.onKeyPressed(keyCode, event);
			break;
		}
		return isKeyDown;
	}
	
}
