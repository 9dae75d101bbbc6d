package com.tortafen.model;

/**
 * Reply of NaviKingOption_Upload and NaviKingOption_Download: the status code and the options
 * array, read as a BackupSettingResult2.
 */
public class NaviKingOptionResult extends BackupSettingResult2 {

	public NaviKingOptionResult(String json) {
		super(json);
	}
}
