package com.tortafen.utility;

/**
 * NaviSettings under the name the tracking uploader uses.
 */
public class AppPreferences extends NaviSettings {
}
