package app.license.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.license.util.CryptoUtils;
import app.license.util.Logger;
import app.license.error.LicenseQueryException;

import java.util.ArrayList;

/**
 * @brief This is the license utility.
 * 
 */
public class LicenseUtility {
	
	/* The TAG for log. */
	private static final String TAG = "LicenseUtility";
	
	
	/* The IMEI read from the last queried license row. */
	public static String currentImei;
	
	
	/**
	 * Only static members, so no instances.
	 */
	private LicenseUtility() {
	}
	
	
	/**
	 * @brief This method will verify the parameters 
	 * 	with a list of licensed license information.
	 * 
	 * @param packageName [String], This is the package name
	 * 	of this app.
	 * @param imei [String], This is the IMEI of this device.
	 * @param licenseInfos [ArrayList<LicenseInfo>], This is the
	 * 	licensed license information.
	 * @return [boolean] - true for valid, false otherwise.
	 */
	public static boolean verify(String packageName, String imei, ArrayList<LicenseInfo> licenseInfos) {
		// True if any entry matches. An empty list gives false. The license type checked is always
		// DEFAULT_LICENSE_TYPE.
		if (LicenseConstants.enableInfo)
			Logger.trace(TAG, "verifyLicense()");
		
		for (int i = 0; i < licenseInfos.size(); i++) {
			LicenseInfo licenseInfo = licenseInfos.get(i);
			if (licenseInfo.isValid(packageName, imei, LicenseInfo.DEFAULT_LICENSE_TYPE))
				return true;
		}

		return false;
	}

	
	/**
	 * @brief This method will get the license information using
	 * 	the context and the URI.
	 * 
	 * @param context [Context], This is the application context.
	 * @param uri [Uri], This is the URI.
	 * 
	 * @return ArrayList<License> - A list of parsed license.
	 */
	public static ArrayList<LicenseInfo> getLicenseInfo(Context context, Uri uri) throws LicenseQueryException
	{
		if (LicenseConstants.enableInfo)
			Logger.trace(TAG, "getLicenseInfo(Context, Uri)");
		ArrayList<LicenseInfo> ret = new ArrayList<LicenseInfo>();

		Cursor cursor;
		ContentResolver contentResolver;
		contentResolver = context.getContentResolver();
		// A null cursor throws LicenseQueryException. A cursor with no rows returns an empty list.
		cursor = contentResolver.query (uri, null, null, null, null);
		if (cursor == null) {
			throw new LicenseQueryException();
		}
		if (LicenseConstants.enableInfo)
			Logger.trace(TAG, "cursor.count=" + cursor.getCount());
		if (cursor.moveToFirst()) {
			int dataIndex = cursor.getColumnIndex(LicenseConstants.dataKey);
			int signatureIndex = cursor.getColumnIndex(LicenseConstants.signatureKey);
			int imeiIndex = cursor.getColumnIndex(LicenseConstants.imeiKey);
			
			while (!cursor.isAfterLast()) {
				String dataStr = cursor.getString(dataIndex);
				String signature = cursor.getString(signatureIndex);
				String imei = cursor.getString(imeiIndex);
				
				// This is overwritten for every row, including rows that fail the signature check.
				// After the loop it holds the last row's IMEI.
				synchronized(LicenseUtility.class) {
					currentImei = imei;
				}
				
				/* Verify the signature. */
				if ((dataStr != null) && (signature != null) && (CryptoUtils.verify(
					app.license.LicenseConstants.DSA_PUBLIC_KEY, 
					CryptoUtils.decode(signature), 
					dataStr.getBytes()))) {
					LicenseInfo licenseInfo = new LicenseInfo();
					// The parse result is ignored. A signed row that fails to parse is still
					// added, but it keeps a null IMEI and so never passes isValid.
					licenseInfo.parse(dataStr);
					ret.add(licenseInfo);
				}
				else {
					if (LicenseConstants.enableError)
						Logger.error(TAG, "signature error");
				}
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		else if (cursor != null)
			cursor.close();
		
		return ret;
	}
	
	
	/**
	 * @brief This method will get the license information using
	 * 	the context and the service ID, encryption method.
	 * 
	 * @param context [Context], This is the application context.
	 * @param serviceID [String], This is the service ID.
	 * @param encryptionMethod [int], This is the encryption method.
	 *
	 * @return List<LicenseInfo> - A list of parsed license.
	 */
	public static ArrayList<LicenseInfo> getLicenseInfo(Context context, String serviceID, int encryptionMethod) 
		throws LicenseQueryException
	{
		if (LicenseConstants.enableInfo)
			Logger.trace(TAG, "getLicesneInfo()");
		
		// Zero is an accepted encryption method; only negative values are rejected.
		if ((context == null) || (serviceID == null)
			|| (serviceID.length() <= 0) || (encryptionMethod < 0))
		{
			throw new IllegalArgumentException();
		}
		
		// The path becomes licenseUri/serviceID/encryptionMethod. For example, "abc" and 2 give
		// ".../abc/2".
		Uri uri = Uri.withAppendedPath(
			LicenseConstants.licenseUri,
			serviceID + "/" + Integer.toString(encryptionMethod)
		);
		
		return getLicenseInfo(context, uri);
	}
	
	
	/**
	 * @brief This method will get the data network from the
	 * 	device content provider.
	 * 
	 * @param context [Context], This is the application context.
	 * 
	 * @return [String], This is the data network, or null if
	 * 	there is none.
	 * 
	 */
	public static String getDataNetwork(Context context) throws LicenseQueryException
	{
		if (LicenseConstants.enableInfo)
			Logger.trace(TAG, "getDataNetwork()");
		
		String network = null;
		
		Cursor cursor;
		ContentResolver contentResolver;
		contentResolver = context.getContentResolver();
		cursor = contentResolver.query(LicenseConstants.dataNetworkUri, null, null, null, null);
		
		if (cursor == null) {
			throw new LicenseQueryException();
		}

		// Only the first row is read. With no rows, the result is null.
		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndex(LicenseConstants.dataNetworkKey);
			network = cursor.getString(index);
		}
		
		cursor.close();
		return network;
	}
}
