package com.tortafen.api.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tortafen.api.data.NavPoint;
import com.tortafen.api.error.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A navigate-to-point command for a sibling app. */
@RunWith(RobolectricTestRunner.class)
public class NavikingCallerTest {

    private static void install(Activity activity, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent().setPackage(pkg), info);
    }

    /** The first installed sibling, in the order of the package list, gets the point as "lat,lon,name". */
    @Test
    public void pointGoesToTheFirstInstalledSibling() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        install(activity, "com.tortafen.hami.std");
        install(activity, "com.tortafen.samsung");

        NavikingCaller.sendNavikingCommand(activity, new NavPoint(25.04, 121.51, -1, "Taipei Station"));

        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals("com.tortafen.samsung", sent.getComponent().getPackageName());
        assertEquals("com.tortafen.receiver.apkReceiver", sent.getComponent().getClassName());
        assertEquals("Point2Navi", sent.getStringExtra("CMD_Type"));
        assertEquals("25.04,121.51,Taipei Station", sent.getStringExtra("STR_Point"));
    }

    /** No point, or latitude and longitude swapped, is refused before anything is sent. */
    @Test
    public void missingOrSwappedPointIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(ApiException.class, () -> NavikingCaller.sendNavikingCommand(activity, null));
        assertThrows(ApiException.class, () -> new NavPoint(121.51, 25.04));
    }
}
