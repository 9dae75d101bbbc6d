package com.tortafen.model;

/**
 * Display names of the reservation types, keyed by type.
 */
public class TypeTable {

	public static class Entry {
		public String label;
	}
}
