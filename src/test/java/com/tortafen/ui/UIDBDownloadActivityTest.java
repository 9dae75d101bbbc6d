package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J010: the download screen lists the map data that the update service offers. */
@RunWith(RobolectricTestRunner.class)
public class UIDBDownloadActivityTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void listsTheOfferedMapData() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        UIDBDownloadActivity download = Robolectric.buildActivity(UIDBDownloadActivity.class,
                BaseActivity2.createDownloadIntent(settings, 0, 0)).setup().get();
        ViewFlipper pages = (ViewFlipper) download.findViewById(R.id.viewFlipper);
        for (int i = 0; i < 200 && pages.getDisplayedChild() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, pages.getDisplayedChild());
        assertTrue(shows(download.findViewById(R.id.listView_download), download.getString(R.string.ui_tv_map_data)));
    }
}
