package com.tortafen.ui;

/**
 * BaseActivity calls this near the end of onCreate, after the extras are read.
 */
public interface TrialScreen {

	public void showTrialScreen();

	// The listener hooks of the screens, under both names they use; BaseActivity calls them.
	default void bindListeners() {
	}

	default void setListeners() {
	}
}
