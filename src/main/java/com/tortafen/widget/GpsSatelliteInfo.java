/*
 * Read-only record of one satellite's PRN, signal-to-noise ratio, elevation, azimuth and fix
 * usage. It is filled from explicit values or copied from an android.location.GpsSatellite, so the
 * data can be kept apart from the platform object.
 */
package com.tortafen.widget;

import android.location.GpsSatellite;

public class GpsSatelliteInfo {
	
	private float snr;
	
	private int prn;

	private float elevation;

	private float azimuth;

	private boolean usedInFix;

	/**
	 * Arguments come in the order prn, snr, which differs from the field order.
	 */
	public GpsSatelliteInfo(int prn, float snr, float elevation, float azimuth, boolean usedInFix) {
		this.prn = prn;
		this.snr = snr;
		this.elevation =elevation;
		this.azimuth =  azimuth;
		this.usedInFix = usedInFix;
	}


	public GpsSatelliteInfo(GpsSatellite satellite) {
		prn = satellite.getPrn();
		snr = satellite.getSnr();
		elevation = satellite.getElevation();
		azimuth = satellite.getAzimuth();
		usedInFix = satellite.usedInFix();
	}

	public int getPrn() {
		return prn;
	}

	public float getSnr() {
		return snr;
	}

	public float getElevation() {
		return elevation;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public boolean getUsedInFix() {
		return usedInFix;
	}
	
	
	@Override
	public String toString() {
		return "mPrn:" + prn + ",mSnr:" + snr + ",mElevation:" + elevation + ",mAzimuth:" + azimuth + ",mUsedInFix:" + usedInFix;
	}
}
