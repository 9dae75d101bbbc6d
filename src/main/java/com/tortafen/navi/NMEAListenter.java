/*
 * Forwards each NMEA sentence from the platform location service to
 * MyLocationManager.ParsingNMEAData, tagged with the provider name given at construction.
 * Callbacks arrive only between addNMEAListener and removeNMEAListener on the same
 * LocationManager.
 */
package com.tortafen.navi;

import android.location.GpsStatus;
import android.location.LocationManager;

import com.tortafen.utility.DebugHelper;

public class NMEAListenter implements GpsStatus.NmeaListener {

	private static final String TAG = "NMEAListener";
	private String providerName;
	
	public NMEAListenter(String providerName){
		this.providerName = providerName;
	}
	
	public void addNMEAListener(LocationManager _LocationManager) {
		_LocationManager.addNmeaListener(this);
	}

	public void removeNMEAListener(LocationManager _LocationManager) {
		_LocationManager.removeNmeaListener(this);
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		
		DebugHelper.checkOpen();
		
		// Each callback carries one sentence, passed on as a one-element array.
		String[] NmeaDataStr = { nmea };
		MyLocationManager.ParsingNMEAData(timestamp, NmeaDataStr, this.providerName);
	}

}
