/*
 * Checks the scratch-card serial number and activation code stored in settings against this
 * device. isLicensed reads both credentials and passes them to checkKey. checkKey takes the last
 * ten characters of the device id from getDeviceIdSuffix and the first four characters of the
 * activation code, and asks LicenseCodec.verifyKey whether the code matches. isBeforeExpiry reads
 * those same four characters as a year and month and compares them with a numeric date. Failures
 * are printed and become false or an empty string rather than exceptions.
 */
package com.tortafen.n5.scratchcard;

import android.content.Context;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.utility.NaviSettings;

public class LicenseChecker2 {

	public static boolean isLicensed(Context context) {
		String sn = NaviSettings.RegistrationCredentials.getScratchCardSeriesNumber(context);
		String ac = NaviSettings.RegistrationCredentials.getScratchCardActiveCode(context);

		if (checkKey(context, sn, ac)) return true;

		return false;
	}

	/**
	 * Keeps only the last ten characters of the device id. An id shorter than ten characters, or a
	 * null id, throws inside the try, so the result stays "".
	 */
	public static String getDeviceIdSuffix(Context context) {
		String result = "";
		try {
			String dev_id =  DeviceUtils.getDeviceId3(context);

			int idLen = dev_id.length();
			result = dev_id.substring(idLen - 10, idLen);
		} catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends the four-character key from LicenseCodec.generateKey to the suffix. An empty suffix
	 * gives "", because generateKey returns "" for empty input.
	 */
	public static String getDeviceCode(Context context) {
		String deviceIdSuffix = getDeviceIdSuffix(context);
		return deviceIdSuffix + LicenseCodec.generateKey(deviceIdSuffix);
	}

	/**
	 * An activation code shorter than four characters makes substring throw
	 * StringIndexOutOfBoundsException, which is caught, so the result is false.
	 */
	public static boolean checkKey(Context context, String sn, String ac) {
		boolean result = false;

		try {
			String dev_id = getDeviceIdSuffix(context);

			String hd = ac.substring(0, 4);

			// Passed as the version field that verifyKey mixes into the hashed input.
			final String HD1 = "2";

			result = LicenseCodec.verifyKey(sn, dev_id, hd, HD1, ac);
		} catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch(StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static boolean isWithinTrial(Context context, String compareDate) {
		return isBeforeExpiry(context, compareDate, NaviSettings.RegistrationCredentials.getScratchCardActiveCode(context));
	}

	/**
	 * Builds a year-end date from the code's four-character prefix: an ac starting "2412" gives
	 * "20241231". A compareDate of "20241115" is then within it (true), while "20250101" is not.
	 * Any non-numeric input or short code throws, which is caught and gives false.
	 */
	public static boolean isBeforeExpiry(Context context, String date, String ac) {
		boolean result = false;
		try 
		{
			final String compareDate = date;
			final int iCompareDate = Integer.valueOf(compareDate);

			String trialDuration = "20" + ac.substring(0, 4) + "31";

			if(Integer.valueOf(trialDuration) >= iCompareDate) result = true;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isUnregistered(Context context) {
		String sn = NaviSettings.RegistrationCredentials.getScratchCardSeriesNumber(context);
		String ac = NaviSettings.RegistrationCredentials.getScratchCardActiveCode(context);

		boolean result = false;
		try 
		{
			// This is true only when both values are empty. A null value throws, which is caught
			// and gives false.
			if(sn.isEmpty() && ac.isEmpty()) result = true;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}

		return result;
	}

}
