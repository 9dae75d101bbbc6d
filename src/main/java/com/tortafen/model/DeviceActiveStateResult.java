package com.tortafen.model;

/**
 * Reply of CheckDeviceActiveState for a serial number: its "result" is the verify number.
 */
public class DeviceActiveStateResult extends ResultResponse {

	public DeviceActiveStateResult(String json) {
		super(json);
	}
}
