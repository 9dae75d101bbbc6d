/*
 * Callbacks for a dialog-based ad flow: its lifecycle, banner clicks, per-banner load, failure and
 * progress counts against a total, and error or message text.
 */
package com.tortafen.ads.api2;

import android.app.Dialog;

public interface AdDialogListener {
	void onStart();
	void onDismiss();
	void onClose();
	void onDialogShown(Dialog dialog);
	void onAdClick(AdBanner banner);
	void onAdLoaded(AdBanner banner,int count,int total);
	void onAdFailed(AdBanner banner,int count,int total);
	void onAdProgress(AdBanner banner,int progress,int total);
	void onError(String e);
	void onMessage(String msg);
	void onResult(boolean cancelled);
}
