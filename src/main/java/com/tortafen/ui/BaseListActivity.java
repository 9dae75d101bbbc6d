package com.tortafen.ui;

/**
 * A list screen: BaseActivity3's list and search box, filled by setupViews once the layout and
 * the extras are in.
 */
public abstract class BaseListActivity extends BaseActivity3 {

	protected void initActivity() {
		setupViews();
	}
}
