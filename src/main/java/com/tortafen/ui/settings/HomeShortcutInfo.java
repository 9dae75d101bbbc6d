package com.tortafen.ui.settings;

/**
 * The saved home or office shortcut, field for field as NaviSettings.setHomeLocation /
 * setOfficeLocation store it. longitude and latitude are map (x, y) coordinates. A type of -1
 * means nothing was saved.
 */
public class HomeShortcutInfo {
	public int type = -1;
	public String address = "";
	public String region = "";
	public String name = "";
	public int longitude;
	public int latitude;
	public int roadId;

	/**
	 * True while the place is still to be set (nothing saved): UIHome and the shortcut setting
	 * then open the setup page, otherwise they go there or show it. The voice screens' isHomeSet is
	 * its negation, true once a place is saved.
	 */
	public boolean isUnset() {
		return type == -1;
	}

	public boolean isEmpty() {
		return isUnset();
	}
}
