package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.ui.UIGoogleStdTrial;
import com.tortafen.utility.auther.LicenseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher runs the licence flow; restart goes through the launcher again; close ends the host. */
@RunWith(RobolectricTestRunner.class)
public class OpeningActivityTest {

    /** The manifest's edition (1005) asks the carrier's 4G pass on mobile data; refused, its own trial screen opens. */
    @Test
    public void withoutLicenceTheLauncherOpensTheTrialNotTheApp() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(opening).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertEquals(UIGoogleStdTrial.class.getName(), next.getComponent().getClassName());
        assertFalse(LicenseHelper.licensed);
    }

    @Test
    public void restartGoesThroughTheLauncherAndCloseEndsTheHost() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        OpeningActivity.restartFromLauncher(screen);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(OpeningActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(screen.isFinishing());

        NaviKing host = Robolectric.buildActivity(NaviKing.class).setup().get();
        CloseActivity close = Robolectric.buildActivity(CloseActivity.class,
                CloseActivity.createShutdownIntent(host)).setup().get();
        assertTrue(close.isFinishing());
        assertTrue(host.isFinishing());
    }
}
