package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.ui.vr.UIVRControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news page shows the bundled help page; Close leaves it for the voice screen. */
@RunWith(RobolectricTestRunner.class)
public class UITaipeiNewsTest {

    @Test
    public void showsTheBundledPage() throws Exception {
        NaviKing host = Scenes.start();
        SceneManager.setUIView(R.layout.setting_taipei_news);
        WebView page = SceneManager.getView(R.layout.setting_taipei_news).findViewById(R.id.webview);
        assertEquals("file:///android_asset/voice_help.htm", shadowOf(page).getLastLoadedUrl());
        host.getAssets().open("voice_help.htm").close();

        // As with a dialog over the voice screen, its recogniser does not start: its audio threads would outlive the test.
        UIVRControl.setIsDialogShow(true);
        try {
            SceneManager.getView(R.layout.setting_taipei_news).findViewById(R.id.btn_close).performClick();
            assertEquals(R.layout.vr_main, SceneManager.getCurrentViewLayoutResId());
        } finally {
            UIVRControl.setIsDialogShow(false);
        }
    }
}
