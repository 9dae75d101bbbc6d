package com.tortafen.model;

/**
 * One photo of a place from the review site's feed: author nick, title, modification time and
 * image URL.
 */
public class YahooPhoto {

	public String nick;
	public String title;
	public String modt;
	public String murl;
}
