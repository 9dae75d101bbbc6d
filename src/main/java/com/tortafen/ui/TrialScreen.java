package com.tortafen.ui;

/**
 * BaseActivity calls this near the end of onCreate, after the extras are read.
 */
public interface TrialScreen {

	public void showTrialScreen();
}
