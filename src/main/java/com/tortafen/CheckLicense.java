package com.tortafen;

import app.license.LicenseForwardActivity;

import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.LicenseHelper;

/**
 * The store licence check of navi types 10, 20 and 220: the store's answer decides, and a valid
 * licence is kept as the Hami state before the app starts over.
 */
public class CheckLicense extends LicenseForwardActivity {
	@Override
	public Class<OpeningActivity> getMainActivityClass() {
		NaviSettings.HamiState.setHamiSuccess(this);
		LicenseHelper.setLicensed(true);

		return OpeningActivity.class;
	}
}
