package com.tortafen;

import android.content.Context;
import android.os.Build;

/**
 * The hardware SKU that the boot loader reports (Android 12 and later), or "" where none is.
 */
public class MioSKUID {

	public MioSKUID(Context context) {
	}

	public String getSKUID() {
		return Build.VERSION.SDK_INT >= 31 && Build.SKU != null ? Build.SKU : "";
	}
}
