/*
 * Gathers the inputs that decide a navigation target into one multi-line debug message and passes
 * it to the trace logger under the external-call tag. Only the nullness of the point is recorded,
 * not its contents.
 */
package com.tortafen.ui.home;

import com.tortafen.api.data.NavPoint;
import com.tortafen.utility.Trace;
import com.tortafen.utility.geo.GeoSchemeDecoder;

public class UiHome {

	public static void logTargetPoint(NavPoint mNaviKing3d, boolean isHomeOffice, boolean isSystemNavigationAddress,
			boolean isNaviKing3dCaller, boolean isShortcutActionGoHome,
			boolean isShortcutActionGoToOffice) {
		StringBuffer buffer = new StringBuffer("UiHome getTargetPoint()");
		// The decoder check is negated, so the logged value is true when
		// GeoSchemeDecoder.isEmpty() returns false.
		buffer.append("\ngetTargetPoint() !GeoSchemeDecoder.isEmpty():").append(!GeoSchemeDecoder.isEmpty());
		buffer.append("\n(mNaviKing3d == null):").append(mNaviKing3d == null);
		buffer.append("\nisSystemNavigationAddress:").append(isSystemNavigationAddress);
		buffer.append("\nisNaviKing3dCaller:").append(isNaviKing3dCaller);
		buffer.append("\nisShortcutActionGoHome:").append(isShortcutActionGoHome);
		buffer.append("\nisShortcutActionGoToOffice:").append(isShortcutActionGoToOffice);
		buffer.append("\nisHomeOffice:").append(isHomeOffice);
		com.tortafen.utility.Trace.logDebug(Trace.debugExternalCall, com.tortafen.utility.Trace.externalCallTag, buffer.toString());
	}

}
