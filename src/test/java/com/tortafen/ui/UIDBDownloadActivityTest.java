package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.OpeningActivity;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.localserver.LocalServer;
import com.tortafen.n5.download.DBListViewWidget;
import com.tortafen.n5.download.DownloadListAdapter;
import com.tortafen.naviking.std.R;
import com.tortafen.service.DownloadService;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.download.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The download screen lists the map data that the update service offers and downloads the ticked rows. */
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

    /** The map row's box shows the row ticked, a tap unticks both, and the ticked map is downloaded into the map folder after the ad. */
    @Test
    public void tickedMapIsDownloadedAfterTheAd() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the folder paths are kept for the whole run: map data earlier tests left there goes, and the folders are looked up afresh
        DirectoryUtils.deleteRecursively(new File(DataDirectoryHelper.getNaviEnginePath(app)));
        DataDirectoryHelper.clearCachedPaths();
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

        DBListViewWidget list = download.findViewById(R.id.listView_download);
        CheckBox box = list.getChildAt(0).findViewById(R.id.checkBox);
        assertTrue(box.isChecked() && list.isItemChecked(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(box.isChecked() || list.isItemChecked(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(box.isChecked() && list.isItemChecked(0));

        ShadowStatFs.registerStats(DataDirectoryHelper.getInternalSdCardPath(download), 100000, 100000, 100000);
        download.findViewById(R.id.button).performClick();
        // the download mode, high speed as offered
        AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();
        mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the video ad's end, as its player reports it
        download.startDownloadAfterAds(NaviSettings.DownloadType.MODE_HIGH_SPEED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(list, download.getString(R.string.ui_tv_map_data)));
        for (int i = 0; i < 200 && !download.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the map is in the map folder, the temp and unzip folders are gone, the app starts over with no retry dialog
        assertTrue(new File(DataDirectoryHelper.getMapFolderPath(download), "map-20240601.json").isFile());
        assertFalse(new File(DataDirectoryHelper.TempPaths.getUnzipFolderPath(download)).exists());
        assertFalse(new File(DataDirectoryHelper.TempPaths.getTempFolderPath(download)).exists());
        assertEquals(OpeningActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
        assertSame(mode, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(MapState.readMapVersion(download));
    }

    /** Leaving the download screen releases its binding to the download service. */
    @Test
    public void leavingTheScreenReleasesTheServiceBinding() {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<UIDBDownloadActivity> screen = Robolectric.buildActivity(UIDBDownloadActivity.class,
                BaseActivity2.createDownloadIntent(settings, 0, 0)).setup();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /** A row view that showed the settings footer shows the map row's title, size, box and bar when the list reuses it. */
    @Test
    public void aReusedFooterRowShowsTheMapRowAgain() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ArrayList<DownloadItem>> groups = new ArrayList<>();
        groups.add(new ArrayList<>(Arrays.asList(new DownloadItem("", 0, "20240601", 1024, "", "", ""))));
        groups.add(new ArrayList<>(Arrays.asList(new DownloadItem("", 10, "", 0, "", "", ""))));
        ListView list = new ListView(screen);
        DownloadListAdapter adapter = new DownloadListAdapter(screen, groups);

        View row = adapter.getView(0, adapter.getView(1, null, list), list);
        for (int id : new int[]{R.id.textViewName, R.id.textViewSize, R.id.checkBox, R.id.progressBar, R.id.imageViewIcon}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }
}
