package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.localserver.LocalServer;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J098: the update check asks the update service and lists the newer program it offers. */
@RunWith(RobolectricTestRunner.class)
public class UIVersionUpdateCheckTest {

    @Test
    public void listsTheNewerProgram() throws Exception {
        LocalServer.start();
        // started behind the licence flow, as a trial device's header
        Application app = RuntimeEnvironment.getApplication();
        AuthManager.SettingHeader(app, AuthManager.GetHardwareId(app), AuthManager.HEADER_DEMO);
        NaviKing host = Robolectric.buildActivity(NaviKing.class).setup().get();
        SceneManager.setUIView(R.layout.version_update_check);
        SceneManager.getView(R.layout.version_update_check).findViewById(R.id.update_btn_check).performClick();
        for (int i = 0; i < 100 && SceneManager.getCurrentViewLayoutResId() == R.layout.version_update_check; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.layout.version_update_yes1, SceneManager.getCurrentViewLayoutResId());
        assertEquals("5.2.0", UIVersionUpdateCheck.mDownloadList.get(0).getText2());
    }
}
