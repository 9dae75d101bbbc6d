package com.tortafen.utility.auther;

/**
 * Result callbacks that LicenseHelper hands to HamiPassAgent.checkFourGPass.
 */
public interface FourGPassListener
{
    void onTrialOpen();
    void onFailed();
    void onCancel();
    void onGranted();
}
