package com.tortafen.model;

/**
 * A cinema in the theatre list, ordered by distance. Each one gets its own id, which the list
 * uses as the row tag.
 */
public class Theater implements Comparable<Theater> {

	private static int sNextId = 1;

	public final int id;
	public String name;
	public String area;
	public double distance;
	public String ubcode;
	public String kind;

	public Theater() {
		synchronized (Theater.class) {
			id = sNextId++;
		}
	}

	@Override
	public int compareTo(Theater other) {
		return Double.compare(distance, other.distance);
	}
}
