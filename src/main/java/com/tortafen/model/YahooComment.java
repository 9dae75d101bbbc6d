package com.tortafen.model;

/**
 * One review of a place from the review site's feed: author nick, modification time, score,
 * "good" count and the text.
 */
public class YahooComment {

	public String nick;
	public String modt;
	public String score;
	public String good;
	public String content;
}
