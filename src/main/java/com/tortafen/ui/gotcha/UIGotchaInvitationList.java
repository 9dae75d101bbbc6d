/*
 * Lists pending invitations from GotchaDataManager's invite array and remembers which one the user
 * picked, so the info screen can act on it. onEnter rebuilds the ListBox rows from the invite
 * array each time the view is entered, one row per invite in array order. That order is what lets
 * a row position double as an index into the array. A click stores the row's text and position and
 * switches to the invitation info view, which then calls getSelectedInvitorName, getSelectedInvite
 * and removeSelectedInvitation.
 */
package com.tortafen.ui.gotcha;

import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FileTime;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.Invite;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIGotchaInvitationList extends UIControl {

	private ListBox mList;
	private ArrayList<ListItem> mArray;
	private final int IC_MSG = R.drawable.icon_small_message_off;
	private final int IC_MSG_HL = R.drawable.icon_small_message_off;
	/**
	 * Row position of the last click, used directly as an index into the invite array. It stays
	 * valid only while that array is unchanged since onEnter built the rows.
	 */
	private int mSelIndex;
	private CharSequence mSelInvitorName;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		mArray = new ArrayList<ListItem>();
		mList = (ListBox)view.findViewById(R.id.gotcha_invitation_list);
		mList.initListData(mArray);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListItem item = (ListItem)parent.getItemAtPosition(position);
				CharSequence name = item.getText();
				// Takes the whole row text, from 0 to its length, as the inviter name shown on the
				// info screen.
				mSelInvitorName = name.subSequence(0, name.length());
				mSelIndex = position;
				SceneManager.setUIView(R.layout.gotcha_invitation_info);
			}
		});
	}
	
	public CharSequence getSelectedInvitorName() {
		return mSelInvitorName;
	}
	
	public Invite getSelectedInvite() {
		// Reads the live array at the stored index, so a change to the array after the click can
		// return a different invite or throw.
		return (Invite)GotchaDataManager.getInviteArray().get(mSelIndex);
	}
	
	public void removeSelectedInvitation() {
		try
		{
			// An index past the end of the array is ignored, so a second removal with the same
			// out-of-range index silently does nothing.
			GotchaDataManager.getInviteArray().remove(mSelIndex);
		}
		catch (IndexOutOfBoundsException ex) { }
	}
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Rows are rebuilt from scratch on every entry, so removals made on the info screen show
		// up when the user returns here.
		if(!mArray.isEmpty())
		{
			mArray.clear();
		}
		
		if (!GotchaDataManager.getInviteArray().isEmpty()) {
			for (int i = 0; i < GotchaDataManager.getInviteArray().size(); i++) {
				Invite iv = (Invite)GotchaDataManager.getInviteArray().get(i);
				FileTime file = new FileTime();
				// The invite time is passed to FileTime through its low and high setters, then
				// converted to an Android Time.
				file.setLow(iv.getInviteTime() & 0xFFFFFFFF);
				file.setHigh((iv.getInviteTime() - (iv.getInviteTime() & 0xFFFFFFFF)) >> 32);
				Time time = FileTime.fileTime2Time(file);
				// format3339(false) yields text like YYYY-MM-DDTHH:MM:SS followed by a fraction
				// and an offset. Replacing T with a space and keeping the first 19 characters
				// leaves YYYY-MM-DD HH:MM:SS.
				String strTime =time.format3339(false).replace("T", " ").substring(0, 19);
				mArray.add(new ListItem(IC_MSG, IC_MSG_HL, iv.getNickName(), strTime));
			}
		}
		
		mList.refreshListData(mArray);
		TextView tvNoInvitation = (TextView)view.findViewById(R.id.no_new_invitation);
		// The no-invitation text is shown only when no rows were built.
		if (mArray.isEmpty())
			tvNoInvitation.setVisibility(View.VISIBLE);
		else
			tvNoInvitation.setVisibility(View.INVISIBLE);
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
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			// Back mirrors the Back button when that button is shown and enabled, and the key is
			// consumed either way.
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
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
