package com.tortafen.utility.auther;

/**
 * Result callbacks that LicenseHelper and UI30DaysTrial hand to HamiPassAgent.requestFourGPass.
 */
public interface FourGPassListener
{
    void onTrialOpen();
    void onFailed();
    void onCancel();
    void onGranted();
}
