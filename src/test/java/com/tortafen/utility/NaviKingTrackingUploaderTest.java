package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage tracking. */
@RunWith(RobolectricTestRunner.class)
public class NaviKingTrackingUploaderTest {

    /** A finished map download is reported; its statistics start again from zero once the service has taken the report. */
    @Test
    public void downloadStatisticsResetOnceReported() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NaviSettings.DownloadState.setDownloadMapElapsedTime(context, 30L);
        NaviSettings.DownloadState.setReconnectCount(context, 2);

        NaviKingTrackingUploader.TrackingUploads.uploadDownloadMapSuccess2(context, 2, 30L, "/sdcard/NaviKing", true);
        for (int i = 0; i < 200 && NaviSettings.DownloadState.getDownloadMapElapsedTime(context) != 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0L, NaviSettings.DownloadState.getDownloadMapElapsedTime(context));
        assertEquals(0, NaviSettings.DownloadState.getReconnectCount(context));
    }
}
