package com.tortafen.utility.auther;

public interface LicenseCallback {

    void onLicensePassed();

    void onRequestFailed();

    void onCheckStarted();

    void onCheckFinished();

    void onLicenseFailed(int statusCode);
}
