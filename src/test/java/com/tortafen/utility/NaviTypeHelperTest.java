package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The edition is told by the package name and the band of the version's minor number. */
@RunWith(RobolectricTestRunner.class)
public class NaviTypeHelperTest {

    private static void version(Context context, String name) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = name;
    }

    /** This package's 50s band (the manifest's 1.50.0.0) is the carrier edition (1005); any other band is no known edition; no install is premium by itself. */
    @Test
    public void editionFollowsTheVersionBand() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1005, NaviTypeHelper.getNaviType(context));
        version(context, "3.59.2");
        assertTrue(HamiPassAgent.isChtNetwork(context));
        version(context, "3.60.0");
        assertEquals(-1, NaviTypeHelper.getNaviType(context));
        assertFalse(HamiPassAgent.isChtNetwork(context));
        assertTrue(NaviTypeHelper.PremiumCheck.isNotPremium(context));
    }
}
