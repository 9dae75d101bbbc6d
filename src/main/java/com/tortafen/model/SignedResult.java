/*
 * Checks a signed reply made of three comma-separated parts, which is accepted only when the first
 * part equals CryptoUtil.buildCode of the given password and the third part.
 */
package com.tortafen.model;

import com.tortafen.utility.encrypt.CryptoUtil;

public class SignedResult extends LoginCodeResult2{
	
	public static int FIRST_INDEX = 0;
	public static int SECOND_INDEX = 1;
	public static int THIRD_INDEX = 2;

	public SignedResult(String jsonSource) {
		super(jsonSource);

	}
	
	@Override
	public int getExpectedPartCount() {
		expectedPartCount = 3;
		return expectedPartCount;
	}
	
	public boolean verify(String password) {
		String rawData = getResponseText();

		if (rawData == null) {
			return false;
		}

		// split drops trailing empty strings, so "a,b," gives two parts and fails the count check,
		// while "a,,c" keeps an empty middle part and fails the loop below.
		String[] dataParts = rawData.split(",");

		if (dataParts != null && dataParts.length == getExpectedPartCount()) {
			for (int i = 0; i < dataParts.length; i++) {
				if (dataParts[i] == null || dataParts[i].length() == 0) {
					return false;
				}
			}

			if (getFirstPart().equals(CryptoUtil.buildCode(password, getThirdPart()))) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getFirstPart() {
		return splitResponseParts()[FIRST_INDEX];
	}
	
	public String getSecondPart() {
		return splitResponseParts()[SECOND_INDEX];
	}
	
	public String getThirdPart() {
		return splitResponseParts()[THIRD_INDEX];
	}

}
