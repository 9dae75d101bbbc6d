package com.tortafen.ad;

/**
 * An ad view that loads its ad from the ad server.
 */
public interface IAd {
	void refresh();
}
