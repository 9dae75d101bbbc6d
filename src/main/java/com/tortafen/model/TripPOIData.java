package com.tortafen.model;

/**
 * A place of a saved trip day: a POIData with the user's notes for that stop.
 */
public class TripPOIData extends POIData {

	public String mNotes = "";
}
