package com.tortafen.ui;

import com.tortafen.utility.DebugHelper;

/**
 * Switches of the screens: their debug logging follows the app's debug switch.
 */
public class UIConfig {
	public static boolean debugEnabled = DebugHelper.isDebugEnabled();
}
