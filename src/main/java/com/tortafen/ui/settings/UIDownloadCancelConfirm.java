package com.tortafen.ui.settings;

import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

/**
 * Asks whether to stop the running update download. Confirm stops it through the download
 * screen's own cancel path; cancel goes back to the download.
 */
public class UIDownloadCancelConfirm extends UIControl {

	@Override
	protected void init() {
		CompositeButton btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUpdateDownloadProcess process = (UIUpdateDownloadProcess) SceneManager
						.getController(R.layout.update_download_process);
				process.setActiveGroupId(UIUpdateDownloadProcess.CANCEL_CONFIRM);
				SceneManager.getView(R.layout.update_download_process).findViewById(R.id.btn_confirm).performClick();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.update_download_process);
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}
}
