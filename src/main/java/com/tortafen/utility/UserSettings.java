package com.tortafen.utility;

/**
 * NaviSettings under the name the voice resources use.
 */
public class UserSettings extends NaviSettings {
}
