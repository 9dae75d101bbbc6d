/*
 * Derives short alphanumeric keys from strings. The input is salted, hashed with MD5,
 * Base64-encoded, mapped onto a 30-symbol alphabet and upper-cased. generateKey makes the
 * four-character device-code suffix, and verifyKey rebuilds a ten-character activation code and
 * compares it with the one given.
 */
package com.tortafen.n5.scratchcard;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LicenseCodec {

	
	public static String generateKey(String seriesNumber)
	{
		// Null or empty input gives "" without hashing anything.
		if(null == seriesNumber || seriesNumber.length() == 0) return "";
		
		char[] temp = seriesNumber.toCharArray();
		char[] tempRev = new char[] { 0 };
		char tempChar = 0x00;
		
		// append the number reversed
		for (int i = temp.length - 1; i >= 0; i--) {
			tempChar = temp[i];
			tempRev[0] = tempChar;

			seriesNumber = seriesNumber + String.valueOf(tempRev);
		}

		seriesNumber = seriesNumber + "CarNavi";
		String md5bs64 = md5Base64(seriesNumber);
		String trans = encodeChars(md5bs64, 4);
		
		return trans.toUpperCase();
	}
	
	
	@SuppressLint("NewApi") 
	public static String md5Base64(String s) 
	{
		String ret = ""; 
		try 
		{ 
			MessageDigest algorithm = MessageDigest.getInstance("MD5"); 
			algorithm.update(s.getBytes(), 0, s.length()); 
			byte[] digest = algorithm.digest();
			// Base64.DEFAULT adds a line break at the end. Keys read only their first few
			// characters, so the break never reaches them.
			ret = Base64.encodeToString(digest, Base64.DEFAULT);

		} 
		catch (NoSuchAlgorithmException nsae){ nsae.printStackTrace(); } 
		
		return ret;
	}
	
	
	public final static String encodeChars(String str, int limit)
	{
		// Each byte value modulo 30 picks a symbol. For example, 'A' (65) gives 65 % 30 = 5, which
		// maps to '6'.
		char pCharr[] = { '1', '2', '3', '4', '5', '6', '7', '8', '9', 'b', 'c', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'p', 'q', 'r', 's', 't', 'v', 'w', 'x', 'y', 'z' };
		char buffer[] = new char[256];

		for (int i = 0; i < str.length(); i++) {
			buffer[i] = pCharr[(int) str.getBytes()[i] % 30];
		}

		// Positions past the end of str stay '\0', so limit should not exceed str's length.
		String key = String.valueOf(buffer).substring(0, limit);
		return key;
	}
	
	public final static boolean verifyKey(String hdw_seri, String dellorcm, String cdty, String ver, String key)
	{
		boolean flag = false;
		
		// The hash input is the serial, the device suffix, "00", the prefix, the version and a
		// fixed salt, joined in that order. Changing any of them changes every expected code.
		String tmpKey = hdw_seri + dellorcm + "00" + cdty + ver + "2y8a8w3g5n6i6k3";
		String verifyKey = cdty + encodeChars(md5Base64(tmpKey), 6);
		verifyKey = verifyKey.toUpperCase();
		
		// The comparison is exact and case-sensitive. The expected code is the four-character
		// prefix plus six upper-cased symbols.
		if(key.equals(verifyKey.toString())) {
			flag = true; 
		}
		
		return flag;
	}
}
