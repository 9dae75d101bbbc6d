/*
 * Holds a native CCTV engine handle created from CCTV.BIN in the data path when the class loads.
 * getCCTV returns 0 if that file is missing; otherwise it destroys the current engine and returns
 * a newly created one on every call.
 */
package com.tortafen.utility;

import com.tortafen.jni.BusNtvEngine;

import java.io.File;

public class CCTVNtvEngineManager
{
	private static final String CCTV_ENGINE_PATH = DataDirectoryHelper.GetNaviKingDataPath() + "CCTV.BIN";
	private static int hCCTV = BusNtvEngine.NewCCTVEngine(CCTV_ENGINE_PATH);
	
	public static void setCCTV(int hBus)
	{
		// Replaces the handle without destroying the old engine.
		hCCTV = hBus;
	}
	
	public static int getCCTV()
	{
		File CCTVFile = new File(CCTV_ENGINE_PATH);
		if (!CCTVFile.exists())
			return 0;
		BusNtvEngine.DestroyCCTVEngine(hCCTV);
		hCCTV = BusNtvEngine.NewCCTVEngine(CCTV_ENGINE_PATH);
		return hCCTV;
	}
}
