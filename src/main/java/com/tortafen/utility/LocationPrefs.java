package com.tortafen.utility;

/**
 * MapState under the name some files use for it.
 */
public class LocationPrefs extends MapState {
}
