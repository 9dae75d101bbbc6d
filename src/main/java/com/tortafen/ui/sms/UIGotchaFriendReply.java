package com.tortafen.ui.sms;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.SmsHistory;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.widget.CompositeButton;

/**
 * A friend answered our "where are you" SMS with a position (GC03); View shows it on the map,
 * History opens the list of requests.
 */
public class UIGotchaFriendReply extends UIControl {

	private SmsHistory mHist;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnView = (CompositeButton) view.findViewById(R.id.btn_view);
		CompositeButton btnHistory = (CompositeButton) view.findViewById(R.id.btn_history);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);

		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
				mapDlg.clearCache();
				mapDlg.setPosition(mHist.getPosition().Lon, mHist.getPosition().Lat);
				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
				mapDlg.setTitle(activity.getString(R.string.gotcha_friend_location_title));
				mapDlg.setPositionText(mHist.getName());
				SceneManager.setUIView(R.layout.navi_map_dialog);
			}
		});
		btnHistory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_sms_history);
			}
		});
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getPrevious() != -1)
					returnToPrevious();
				else
					SceneManager.setUIView(R.layout.home);
			}
		});
	}

	public void setSmsHistory(SmsHistory hist) {
		mHist = hist;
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
		TextView content = (TextView) view.findViewById(R.id.content_friend_reply);
		content.setText(activity.getString(R.string.sms_friend_reply_location, mHist.getName()));
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
			if (btnClose.isShown() && !btnClose.isDisabled())
				btnClose.getOnClickListener().onClick(btnClose);
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
