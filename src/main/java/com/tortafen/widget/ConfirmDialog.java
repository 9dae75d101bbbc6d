/*
 * Presets an AlertDialog.Builder with a title, a message and a confirm button, and in one variant
 * a cancel button, so callers only create or show it. The title is the caller's text or the shared
 * reminder string, and button labels come from string resources.
 */
package com.tortafen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.naviking.std.R;

public class ConfirmDialog extends AlertDialog.Builder{

	public ConfirmDialog(Context context, String message) {
		super(context);
		
		setTitle(context.getString(R.string.dialog_title_remind));
		setMessage(message);
		// A null listener gives the button no extra action; AlertDialog still dismisses the dialog
		// when it is pressed.
		setPositiveButton(context.getString(R.string.confirm), null);
	}

	public ConfirmDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		setPositiveButton(context.getString(R.string.confirm), null);
	}
	
	public ConfirmDialog(Context context, int title, int message) {
		super(context);
		
		setTitle(context.getString(title));
		setMessage(context.getString(message));
		setPositiveButton(context.getString(R.string.confirm), null);
	}
	
	public ConfirmDialog(Context context, String title, DialogInterface.OnClickListener listener) {
		super(context);
		
		setTitle(context.getString(R.string.dialog_title_remind));
		// The argument named title is shown as the message, under the fixed reminder title.
		setMessage(title);
		setPositiveButton(context.getString(R.string.confirm), listener);
	}
	
	
	public ConfirmDialog(Context context, String title, DialogInterface.OnClickListener onYesClick, DialogInterface.OnClickListener onNoClick) {
		super(context);
		
		setTitle(context.getString(R.string.dialog_title_remind));
		setMessage(title);
		setPositiveButton(context.getString(R.string.confirm), onYesClick);
		setNegativeButton(context.getString(R.string.cancel), onNoClick);
	}
	
}
