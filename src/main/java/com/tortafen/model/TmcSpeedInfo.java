package com.tortafen.model;

/**
 * Traffic speed of one highway section ahead: its road name and turn code, the section's TMC speed
 * (-1 when unknown), and the speed and turn code of the next section when they differ.
 */
public class TmcSpeedInfo {

	public String roadName;
	public int turnCode;
	public double topSpeed;
	public int cycleIndex;
	public double speed;
	public double nextTopSpeed;
	public int nextTurnCode;

	public TmcSpeedInfo(String roadName, int turnCode, double topSpeed, int cycleIndex, double speed) {
		this.roadName = roadName;
		this.turnCode = turnCode;
		this.topSpeed = topSpeed;
		this.cycleIndex = cycleIndex;
		this.speed = speed;
		this.nextTopSpeed = topSpeed;
		this.nextTurnCode = turnCode;
	}
}
