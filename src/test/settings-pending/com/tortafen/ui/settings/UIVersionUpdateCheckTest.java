package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.localserver.LocalServer;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J098: the update check asks the update service and lists the newer map data it offers. */
@RunWith(RobolectricTestRunner.class)
public class UIVersionUpdateCheckTest {

    @Test
    public void listsTheNewerMapData() throws Exception {
        LocalServer.start();
        // a registered device: its web-service credentials are stored, as registration leaves them
        NaviSettings.RegistrationCredentials.setWsCredentials(RuntimeEnvironment.getApplication(), "356938035643809", "123456", "AB12CD");
        NaviKing host = Robolectric.buildActivity(NaviKing.class).setup().get();
        SceneManager.setUIView(R.layout.version_update_check);
        SceneManager.getView(R.layout.version_update_check).findViewById(R.id.update_btn_check).performClick();
        for (int i = 0; i < 100 && SceneManager.getCurrentViewLayoutResId() == R.layout.version_update_check; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.layout.version_update_yes1, SceneManager.getCurrentViewLayoutResId());
        assertEquals("20240601", UIVersionUpdateCheck.mDownloadList.get(0).getText2());
    }
}
