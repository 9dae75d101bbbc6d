/*
 * Receives start, outcome and end events from LicenseChecker2.runLicenseCheck.
 */
package com.tortafen.utility.auther;

public interface LicenseCallback {

    void onLicensePassed();

    void onLicenseRejected();

    void onCheckStarted();

    void onCheckFinished();

    void onLicenseFailed(int statusCode);
}
