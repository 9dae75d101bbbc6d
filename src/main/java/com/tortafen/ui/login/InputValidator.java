/*
 * Static format checks for login input: a mobile number passes only at exactly ten characters
 * starting with "09", and a password only at six to twenty characters.
 */
package com.tortafen.ui.login;

public class InputValidator {

    public static boolean isMobileNumber(String phone) {
        boolean isFormat = phone != null;
        isFormat = phone.length() == 10 ? isFormat : false;
        isFormat = phone.startsWith("09") ? isFormat : false;
        return isFormat;
    }

    public static boolean isValidPassword(String passWord) {
        boolean isFormat = passWord != null;
        isFormat = passWord.length() >= 6 && passWord.length() <= 20 ? isFormat : false;

        return isFormat;
    }


}
