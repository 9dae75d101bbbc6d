/*
 * Holds three ints; the constructor takes them in the order second, first, third.
 */
package com.tortafen.api.data;

public class Triple {
	
	public int second;
	public int first;
	public int third;
	
	public Triple(int second, int first, int third) {
		
		this.first = first;
		this.second = second;
		this.third = third;
	}
	
}
