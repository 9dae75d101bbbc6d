package com.tortafen.model;

/**
 * A film from GetMovieName, built from one "id,name,engName,rating,source" entry. rating is the
 * film rating class (1 to 5) and source the distributor type.
 */
public class Movie {

	public int id;
	public String name = "";
	public String engName = "";
	public int rating;
	public int source;

	public Movie(String[] fields) {
		id = toInt(fields, 0);
		name = fields.length > 1 ? fields[1].trim() : "";
		engName = fields.length > 2 ? fields[2].trim() : "";
		rating = toInt(fields, 3);
		source = toInt(fields, 4);
	}

	private static int toInt(String[] fields, int index) {
		try {
			return index < fields.length ? Integer.parseInt(fields[index].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
