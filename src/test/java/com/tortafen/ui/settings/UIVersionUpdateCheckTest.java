package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.localserver.LocalServer;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The update check asks the update service and lists the newer program and data it offers; the voice check offers missing voice data. */
@RunWith(RobolectricTestRunner.class)
public class UIVersionUpdateCheckTest {

    /** Taps the check button of a scene and returns the files offered, once the check has left the scene. */
    static List<String> check(int layout) throws Exception {
        LocalServer.start();
        // started behind the licence flow, as a trial device's header
        Application app = RuntimeEnvironment.getApplication();
        AuthManager.SettingHeader(app, AuthManager.GetHardwareId(app), AuthManager.HEADER_DEMO);
        Robolectric.buildActivity(NaviKing.class).setup().get();
        SceneManager.setUIView(layout);
        SceneManager.getView(layout).findViewById(R.id.update_btn_check).performClick();
        for (int i = 0; i < 100 && SceneManager.getCurrentViewLayoutResId() == layout; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> files = new ArrayList<>();
        for (ListItem item : UIVersionUpdateCheck.mDownloadList) {
            String url = item.getUrlList().get(0);
            files.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return files;
    }

    /** A device with map data (its folder) and no bus data is offered the program and the bus data. */
    @Test
    public void listsTheNewerProgramAndBusData() throws Exception {
        File mapData = new File(DataDirectoryHelper.GetNaviKingDataPath());
        assertTrue(mapData.isDirectory() || mapData.mkdirs());
        List<String> files = check(R.layout.version_update_check);
        assertEquals(R.layout.version_update_yes1, SceneManager.getCurrentViewLayoutResId());
        assertEquals(new HashSet<>(Arrays.asList("naviking-5.2.0.apk", "bus-1.16.1.2.zip")), new HashSet<>(files));
    }

    /** A device without voice data is offered it, and its download starts. */
    @Test
    public void voiceCheckOffersMissingVoiceData() throws Exception {
        assertEquals(Arrays.asList("vr-240601.zip"), check(R.layout.vr_check_download));
        assertEquals(R.layout.update_download_process, SceneManager.getCurrentViewLayoutResId());
    }
}
