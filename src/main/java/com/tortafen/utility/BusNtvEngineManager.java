package com.tortafen.utility;

import com.tortafen.jni.BusNtvEngine;

/**
 * Keeps the one handle of the public-transport engine (BUS.BIN in the map data folder).
 */
public class BusNtvEngineManager
{
	private static int hBus;

	/** Opens the engine on first use; the same handle is returned afterwards. */
	public static synchronized int getBus()
	{
		if (hBus == 0)
		{
			hBus = BusNtvEngine.NewBusEngine(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
		}
		return hBus;
	}
}
