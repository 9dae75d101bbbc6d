package com.tortafen.model;

/**
 * Reply of the Check_Service_* operations: a "result" text that the licence helpers split and
 * check as a LoginCodeResult2.
 */
public class ServiceCheckResult extends LoginCodeResult2 {

	public ServiceCheckResult(String json) {
		super(json);
	}
}
