/*
 * Records a licensed result in NaviSettings and LicenseHelper before naming OpeningActivity as the
 * activity to continue to.
 */
package com.tortafen.utility.auther;

import app.license.LicenseForwardActivity;
import com.tortafen.OpeningActivity;
import com.tortafen.utility.NaviSettings;

public class CheckLicenseN5 extends LicenseForwardActivity 
{
	@Override
	public Class<OpeningActivity> getMainActivityClass()
	{
		NaviSettings.HamiN5.setHamiN5Success(this);
		LicenseHelper.setLicensed(true);
		
		return OpeningActivity.class;
	}
}
