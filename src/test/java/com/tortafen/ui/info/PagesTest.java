package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** A page handed to the in-app browser loads in its web view. */
    @Test
    public void browserLoadsPage() {
        String url = System.getProperty("naviking.server") + "/coupon/list";
        UIBrowser browser = Screens.open(UIBrowser.class, UIBrowser.newIntent(RuntimeEnvironment.getApplication(), "Coupons", url));
        WebView web = findWebView(browser.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Coupons", browser.getTitle().toString());
    }

    /** After an update the start screen is the guide; one indicator a page; start goes home. */
    @Test
    public void updateGuideShowsOnceThenHome() {
        assertEquals(UIInfoVerUpdate.class, UIHome.getHomeActivityClass(RuntimeEnvironment.getApplication()));
        UIInfoVerUpdate guide = Screens.open(UIInfoVerUpdate.class);
        assertEquals(2, ((RadioGroup) guide.findViewById(R.id.radiogroupindic)).getChildCount());
        Screens.tap(guide, R.id.mbutton);
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(UIHome.class.getName(), home.getComponent().getClassName());
        assertEquals(UIHome.class, UIHome.getHomeActivityClass(RuntimeEnvironment.getApplication()));
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
