package com.tortafen.ui.info;

import android.os.Bundle;

import com.tortafen.ui.BaseActivity;

/**
 * Base of the info screens that bind their layout themselves (data binding): bindLayout replaces
 * the plain content view, and setupAdapter fills the lists once the screen is built.
 */
public abstract class InfoBaseActivity extends BaseActivity {

	private boolean bindingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAdapter();
	}

	/**
	 * BaseActivity sets the layout here; it goes through bindLayout, whose own setContentView call
	 * (e.g. DataBindingUtil's) then sets it.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (bindingLayout) {
			super.setContentView(layoutResID);
			return;
		}
		bindingLayout = true;
		try {
			bindLayout(layoutResID);
		} finally {
			bindingLayout = false;
		}
	}

	public void bindLayout(int layoutResId) {
		setContentView(layoutResId);
	}

	public void setupAdapter() {
	}
}
