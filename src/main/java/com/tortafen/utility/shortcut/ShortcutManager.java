/*
 * Holds the home-screen shortcut action for the whole app in one static field. parseShortcutAction
 * reads it from the launch intent; -1 means no action. Other code asks which kind it is: 0 for
 * search, 1 for navigate, or 2, which routes to the map screen. getShortcutTargetClass consumes
 * action 2, and getShortcutMapParams picks the office location for action 0 and the home location
 * otherwise.
 */
package com.tortafen.utility.shortcut;

import android.content.Context;
import android.content.Intent;

import com.tortafen.model.TargetPoint;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;

public class ShortcutManager {
    /**
     * Any value above -1 counts as a pending action.
     */
    public static int shortcutAction = -1;

    public static void resetShortcutAction() {
        shortcutAction = -1;
    }

    public static boolean isSearchShortcut() {
        return (shortcutAction == 0);
    }

    public static boolean isNavigateShortcut() {
        return (shortcutAction == 1);
    }

    public static boolean hasShortcutAction() {
        DebugLog.logDebug(DebugLog.debugExternalCall, DebugLog.externalCallTag, "hasShortcutAction(), mShortcutAction:" + shortcutAction);
        return (shortcutAction > -1);
    }

    public static Class getShortcutTargetClass(Context context) {
        // Action 2 is reset when it is read, so a second call returns UIHome.
        if (shortcutAction == 2) {
            resetShortcutAction();
            return MapViewActivity.class;
        } else
            return UIHome.class;
    }

    public static void setShortcutAction(int action) {
        shortcutAction = action;
    }

    public static boolean parseShortcutAction(Intent intent) {
        boolean containsShortcutAction = false;
        int action = -1;
        // With a null intent or null extras, the stored action is left untouched and false is
        // returned. Extras without the key store -1 and clear any earlier action.
        if (intent != null && intent.getExtras() != null) {
            action = intent.getExtras().getInt("android.shortcut.naviking", -1);
            DebugLog.logDebug(DebugLog.debugExternalCall, DebugLog.externalCallTag, "intent.getExtras():" + intent.getExtras().toString());
            ShortcutManager.setShortcutAction(action);
        }

        containsShortcutAction = action > -1;
        DebugLog.logDebug(DebugLog.debugExternalCall, DebugLog.externalCallTag, "parseShortcutAction(), action:" + action);
        return containsShortcutAction;
    }


    public static TargetPoint getShortcutMapParams(Context context) {
        HomeShortcutInfo info = NaviSettings.getHomeLocation(context);
        // Only action 0 uses the office location; every other value, -1 included, uses home.
        if (shortcutAction == 0) {
            info = NaviSettings.getOfficeLocation(context);
        }
        return new TargetPoint(info.longitude, info.latitude, info.roadId, info.address);
    }

}
