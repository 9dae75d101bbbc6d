package com.tortafen.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version checks read the installed package's name and versionName. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    /** The app as installed under packageName with the given version name. */
    public static Context installedAs(String packageName, String versionName) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void oldReleasesAreToldByPackageAndMinorVersion() {
        assertTrue(VersionChecker.isOldNaviking3d(installedAs("com.tortafen.naviking3d", "2.5.0.1")));
        assertFalse(VersionChecker.isOldNaviking3d(installedAs("com.tortafen.naviking3d", "2.6.0.1")));
        assertTrue(VersionChecker.isTortafen21Minor10to19(installedAs("com.tortafen", "2.15.1.0")));
        assertFalse(VersionChecker.isOldTortafen(installedAs("com.tortafen", "2.15.1.0")));
        assertFalse(VersionChecker.isNaviking3dStd22(installedAs("com.tortafen.naviking.std", "2.22.0.0")));
    }
}
