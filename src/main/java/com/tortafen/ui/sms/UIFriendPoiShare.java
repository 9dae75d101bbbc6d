package com.tortafen.ui.sms;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.widget.CompositeButton;

/**
 * A friend shared a place by SMS (GC01); View opens it in the POI info scene, which can map it,
 * navigate there or keep it.
 */
public class UIFriendPoiShare extends UIControl {

	private SmsFileData mSmsData;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnView = (CompositeButton) view.findViewById(R.id.btn_view);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);

		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UIPOIInfo poiInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				POIInfo poiInfo = new POIInfo();
				poiInfo.poiType = 8;
				poiInfo.poiTitle = activity.getResources().getString(R.string.sms_detailed_info);
				poiInfo.returnType = 0;
				poiInfoControl.setPOIInfo(poiInfo);
				poiInfoControl.setSMSFileData(mSmsData);
				SceneManager.setUIView(R.layout.info_poi_info);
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

	public void setSmsFileData(SmsFileData data) {
		mSmsData = data;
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
		String from = mSmsData.getSenderPhoneNum();
		String name = GotchaDataManager.getFriendNameByPhoneID(GotchaDataManager.trimNum(from));
		TextView content = (TextView) view.findViewById(R.id.content_poi_share);
		content.setText(activity.getString(R.string.sms_friend_poi_share, name != null ? name : from,
				mSmsData.getPoiName()));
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
