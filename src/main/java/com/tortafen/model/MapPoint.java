package com.tortafen.model;

/**
 * A place in map coordinates, with the text shown beside its mark.
 */
public class MapPoint {
	public final int x;
	public final int y;
	public final String description;
	public final String name;

	public MapPoint(int x, int y, String description, String name) {
		this.x = x;
		this.y = y;
		this.description = description;
		this.name = name;
	}
}
