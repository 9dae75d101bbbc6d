package com.tortafen.model;

/**
 * The overall score of a place from the review site's feed (the text of its Score element).
 */
public class YahooInfo {

	public String finalScore;
}
