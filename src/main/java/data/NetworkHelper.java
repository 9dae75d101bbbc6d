package data;

import android.content.Context;

import com.tortafen.utility.AppUtils;

public class NetworkHelper {

	public static boolean isNetworkEnabled(Context context) {
		return AppUtils.checkNetwork(context);
	}
}
