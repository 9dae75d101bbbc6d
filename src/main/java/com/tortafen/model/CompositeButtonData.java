package com.tortafen.model;

import android.view.View;

/**
 * What MenuAdapter needs to build one CompositeButton of a grid menu: label, icons for the normal,
 * highlighted and disabled states (-1 for none), the dot count, the click handler and whether the
 * button is disabled.
 */
public class CompositeButtonData {

	public String lable;
	public int res_normal_id;
	public int res_highlight_id;
	public int res_disable_id;
	public int dot_number;
	public View.OnClickListener onClickListener;
	private boolean mDisable;

	public CompositeButtonData(String lable, int res_normal_id, int res_highlight_id, int res_disable_id,
			boolean disable, View.OnClickListener onClickListener) {
		this.lable = lable;
		this.res_normal_id = res_normal_id;
		this.res_highlight_id = res_highlight_id;
		this.res_disable_id = res_disable_id;
		this.mDisable = disable;
		this.onClickListener = onClickListener;
	}

	public boolean isDisable() {
		return mDisable;
	}

	public void setDisable(boolean disable) {
		mDisable = disable;
	}
}
