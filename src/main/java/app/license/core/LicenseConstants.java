package app.license.core;

import android.net.Uri;


/**
 * @brief This is the constant value for license
 * 	library.
 * 
 */
public class LicenseConstants {
	
	/* The data key. */
	public static final String dataKey = "data";
	
	/* The signature key. */
	public static final String signatureKey = "signature";
	
	/* The IMEI key. */
	public static final String imeiKey = "IMEI";
	
	/* The dataNetwork key. */
	public static final String dataNetworkKey = "dataNetwork";
	
	/* The URI the get the dataNetwork. */
	public static final Uri dataNetworkUri =
		Uri.parse(
			"content://net.emome.hamiapps.am.provider.device/" +
			app.license.LicenseConstants.SDK_VERSION_CODE + "/data_network"
		);
	
	/* The URI to get the license. */
	public static final Uri licenseUri =
		Uri.parse(
			"content://net.emome.hamiapps.am.provider.license/" +
			app.license.LicenseConstants.SDK_VERSION_CODE
		);

	/*
	 * The constant to enable debug level
	 * debugging information.
	 */
	public static final boolean enableDebug = app.license.LicenseConstants.DEBUG_VERBOSE;
	
	
	/*
	 * The constant to enable info level
	 * debugging information.
	 */
	public static final boolean enableInfo = app.license.LicenseConstants.TRACE_ENABLED;
	
	
	/*
	 * The constant to enable warn level
	 * debugging information.
	 */
	public static final boolean enableWarn = app.license.LicenseConstants.TRACE_FLAG;
	
	
	/*
	 * The constant to enable trace level
	 * debugging information.
	 */
	public static final boolean enableTrace = app.license.LicenseConstants.TRACE_FLAG_ALT;
	
	
	/*
	 * The constant to enable error level
	 * debugging information.
	 */
	public static final boolean enableError = app.license.LicenseConstants.LOG_ERRORS;
}
