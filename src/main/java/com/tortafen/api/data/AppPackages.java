/*
 * Holds the package-name lists used to detect installed companion and navigation apps;
 * PackageChecker walks them in array order.
 */
package com.tortafen.api.data;

public class AppPackages {
    public static class FunPackages {
    	public static final String[] packages = {
			"com.tortafen.localkingfun.tw",
    	};
    }
    
    public static class NavikingPackages {
    	public static final String[] basePackages = {
			"com.tortafen.naviking",
			"com.tortafen.samsung",
			"com.tortafen",
    	};
    	public static final String[] stdPackages = {
			"com.tortafen.naviking.std",
			"com.tortafen.hami.std",
    	};
    	
    	/**
    	 * This is a separate literal that repeats basePackages followed by stdPackages, so edits
    	 * to either list must be copied here, and the order here sets lookup priority.
    	 */
    	public static final String[] allPackages = {
			"com.tortafen.naviking",
			"com.tortafen.samsung",
			"com.tortafen",
			"com.tortafen.naviking.std",
			"com.tortafen.hami.std",
    	};
    }
}
