/*
 * Confirms deletion of the photo currently selected in the GPS photo list. On each entry it reads
 * the name and path from the list screen's controller and builds the prompt from them. Confirm
 * deletes the file at that path and goes back, cancel just goes back, and home jumps to the home
 * layout. The back and centre keys run the cancel and confirm buttons' own listeners, so keys and
 * taps behave the same.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.io.File;

public class UIGPSPhotoDelConfirm extends UIControl {

	private CompositeButton mBtnCancel;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnConfirm;
	private String mPhotoName;
	private String mPhotoPath;

	@Override
	protected void init() {
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);

		mBtnCancel.setOnClickListener(onBtnCancel);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnConfirm.setOnClickListener(onBtnConfirm);
	}
	
	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		// This is read on every entry rather than in init, so the prompt follows whichever photo
		// is selected now; the cast relies on the controller registered for that layout being a
		// UIGPSPhotoList.
		UIGPSPhotoList uiControl = (UIGPSPhotoList)SceneManager.getController(R.layout.info_gps_photo_list);
		mPhotoName = uiControl.getPhotoName();
		mPhotoPath = uiControl.getPhotoPath();
		
		// When either value is missing, the label keeps whatever text it had before.
		if ((mPhotoName != null)&&(mPhotoPath != null))
		{
			TextView tvDelConf = (TextView)view.findViewById(R.id.label_delete_confirm);
			// Dropping the last four characters removes the extension, since the list only
			// collects names ending in .jpg; for example IMG_01.jpg becomes IMG_01.
			String strDelConf = activity.getString(R.string.gpsphoto_confirm)+mPhotoName.substring(0, mPhotoName.length()-4)+"?";
			tvDelConf.setText(strDelConf);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	@Override
	protected void unloadSubViews() {
	}
	
	private View.OnClickListener onBtnConfirm = new View.OnClickListener() {
		public void onClick(View v) {
			File f = new File(mPhotoPath);
			// This returns to the previous screen whether or not the delete succeeded.
			f.delete();
			returnToPrevious();
		}
	};

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnCancel = new View.OnClickListener() {
		public void onClick(View v) {
			returnToPrevious();
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
			if (btnCancel.isShown() && !btnCancel.isDisabled()) {
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnCancel);
				}
			}
			// The key is consumed even when the button is hidden or disabled, so back never
			// reaches the base handler here.
			consumed = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			CompositeButton btnSuccess= (CompositeButton) view.findViewById(R.id.btn_confirm);
			if (btnSuccess.isShown() && !btnSuccess.isDisabled()) {
				View.OnClickListener ClickListener = btnSuccess.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnSuccess);
				}
			}
			consumed = true;
		}
		else {
			consumed = super.onKeyPressed(keyCode, event);
		}

		return consumed;
	}
}
