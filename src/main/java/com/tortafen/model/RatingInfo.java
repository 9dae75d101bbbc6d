/*
 * Gson fills these read-only fields from the score, minirate, score_text and bookingurl keys, and
 * absent keys leave 0 or null.
 */
package com.tortafen.model;

import com.google.gson.annotations.SerializedName;

public class RatingInfo {
	@SerializedName("score")
	private double score;
	@SerializedName("minirate")
	private int minirate;
	@SerializedName("score_text")
	private String scoreText;
	@SerializedName("bookingurl")
	private String bookingUrl;

	public double getScore() {
		return score;
	}

	public int getMinirate() {
		return minirate;
	}
	
	public String getScoreText() {
		return scoreText;
	}

	public String getBookingUrl() {
		return bookingUrl;
	}

}
