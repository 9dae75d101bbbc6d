package com.tortafen.model;

import com.tortafen.utility.SecurityUtils.CryptoUtil;

/**
 * Login code result made of four comma-separated parts.
 * The first part must match the code built from the second and fourth parts.
 */
public class LoginCodeVerifyResult extends LoginCodeResult2 {

    /**
     * Part positions in the comma-separated response text; getFirstPart through getFourthPart
     * index with these.
     */
    public static int indexOfFirst = 0;
    public static int indexOfSecond = 1;
    public static int indexOfThird = 2;
    public static int indexOfFourth = 3;

    public LoginCodeVerifyResult(String json) {
        super(json);
    }

    /**
     * Checks that all parts are present and that the first part matches
     * the code built from the second and fourth parts.
     */
    public boolean verify() {
        String rawCode = getResponseText();
        if (rawCode == null) {
            return false;
        }

        String[] resultCodes = rawCode.split(",");
        // split(",") drops trailing empty strings, so "a,b,c," yields three parts and fails the
        // count of four.
        if (resultCodes == null || resultCodes.length != getExpectedPartCount()) {
            return false;
        }

        // Verify empty
        for (int i = 0; i < resultCodes.length; i++) {
            if (resultCodes[i] == null || resultCodes[i].length() == 0) {
                return false;
            }
        }

        // Each getter splits the text again. It only succeeds because the checks above already
        // passed.
        String fromResponse = getSecondPart();
        String seed = getFourthPart();
        String searchForResponse = CryptoUtil.buildCode(fromResponse, seed);

        return getFirstPart().equals(searchForResponse);
    }

    public String getFirstPart() {
        return splitResponseParts()[indexOfFirst];
    }

    public String getSecondPart() {
        return splitResponseParts()[indexOfSecond];
    }

    public String getThirdPart() {
        return splitResponseParts()[indexOfThird];
    }

    public String getFourthPart() {
        return splitResponseParts()[indexOfFourth];
    }

    @Override
    public String[] splitResponseParts() {
        String rawCode = getResponseText();
        if (rawCode == null) {
            throw new NullPointerException();
        }

        String[] resultCodes = rawCode.split(",");
        // Reads the count through getExpectedPartCount(), which also sets the field.
        if (resultCodes == null || resultCodes.length != getExpectedPartCount()) {
            throw new NullPointerException();
        }

        return resultCodes;
    }

    /**
     * A null result or an output code other than 1 returns false without calling verify().
     */
    public static boolean isVerified(LoginCodeVerifyResult result) {
        if (LoginCodeResult2.isSuccessful(result)) {
            return result.verify();
        } else {
            return false;
        }
    }

    @Override
    public int getExpectedPartCount() {
        expectedPartCount = 4;
        return expectedPartCount;
    }
}
