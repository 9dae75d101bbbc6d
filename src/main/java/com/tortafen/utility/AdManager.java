package com.tortafen.utility;

/**
 * Ad placements of the older scenes.
 */
public class AdManager {
	/** The banner at the top of a scene. */
	public static final int AD_TYPE = 0;
}
