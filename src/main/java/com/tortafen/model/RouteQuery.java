/*
 * Holds a titled entry with two string lists, a label, a timestamp, a short code and two flags.
 * The no-argument constructor gives empty lists. The full constructor stores null for an empty
 * list, so getValues and getAltValues may return null. getValue and getAltValue return an empty
 * string instead of failing when a list is null or the index is past its end.
 */
package com.tortafen.model;

import java.util.ArrayList;

public class RouteQuery {

	private String title;

	/**
	 * Both flags start true. Nothing here sets valid to false, and deactivate only clears active.
	 */
	boolean valid = true;
	boolean active = true;

	private ArrayList<String> altValues;
	private ArrayList<String> values;

	private String label;
	
	private long timestamp;
	
	private short code;
	
	public RouteQuery() {
		this.title = "";
		this.altValues = new ArrayList<String>();
		this.values = new ArrayList<String>();
		this.label = "";
		this.timestamp = 0;
		this.code = 0;
	}

	public RouteQuery(String title, ArrayList<String> value, ArrayList<String> altValue, String label, long timestamp) {
		this.title = (title == null ? "" : title);
		// Both lists must be non-null because size is called on them; only title and label get a
		// null fallback. code keeps its default of 0.
		this.altValues = (altValue.size() == 0 ? null : altValue);
		this.values = (value.size() == 0 ? null : value);
		this.label = (label == null ? "" : label);
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getAltValues() {
		return altValues;
	}
	
	public String getAltValue(int index) {
		// size >= index + 1 means index < size: with two items, index 1 returns the second and
		// index 2 returns an empty string.
		if (altValues != null && altValues.size() >= index + 1)
			return altValues.get(index);
		else
			return "";
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public short getCode() {
		return code;
	}

	public void setCode(short code) {
		this.code = code;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public String getValue(int index) {
		if (values != null && values.size() >= index + 1)
			return values.get(index);
		else
			return "";
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void markValid() {
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	public void deactivate()
	{
		active = false;
	}
	public boolean isActive()
	{
		return active;
	}
}
