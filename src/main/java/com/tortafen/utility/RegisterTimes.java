package com.tortafen.utility;

/**
 * NaviSettings.RegisterTimes under the name some licence files import.
 */
public class RegisterTimes extends NaviSettings.RegisterTimes {
}
