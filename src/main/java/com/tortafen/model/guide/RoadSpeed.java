/*
 * The speed reported for one road, read from the required RoadID and Speed keys. setSpeed lets
 * callers replace the speed after parsing.
 */
package com.tortafen.model.guide;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadSpeed {

	int roadId = 0;
	int speed = 0;
	
	public RoadSpeed(JSONObject targetObj) throws JSONException {
		roadId = targetObj.getInt("RoadID");
		speed = targetObj.getInt("Speed");
	}

	public int getRoadId() {
		return roadId;
	}

	public int getSpeed() {
		return speed;
	}
	
	public void setSpeed(int speed)
	{
		this.speed = speed;
	}
}
