package com.tortafen;

import app.license.LicenseForwardActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.LicenseHelper;

/**
 * Carrier-store licence check of the legacy Hami editions (navi types 10, 20 and 220): started by
 * LicenseHelper, it opens OpeningActivity once the store's licence is valid.
 */
public class CheckLicense extends LicenseForwardActivity
{
	@Override
	public Class<OpeningActivity> getMainActivityClass()
	{
		NaviSettings.HamiState.setHamiSuccess(this);
		LicenseHelper.setLicensed(true);

		return OpeningActivity.class;
	}
}
