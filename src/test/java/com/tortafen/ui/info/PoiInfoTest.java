package com.tortafen.ui.info;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.tortafen.json.WebAgent;
import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.request.UkPageRequest;
import com.tortafen.ui.UIMap;
import com.tortafen.utility.NaviSettings;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.evvovo.engine.struct.NDB_RESULT;

@RunWith(RobolectricTestRunner.class)
public class PoiInfoTest {

    static NDB_RESULT poi(String name) {
        NDB_RESULT r = new NDB_RESULT();
        r.name1 = name;
        r.name2 = "";
        r.x = 300000;
        r.y = 2700000;
        r.db_type = 7;
        return r;
    }

    /** A found POI's page opens, and its address goes to the map. */
    @Test
    public void poiPageShowsAndGoesToMap() {
        Activity from = Robolectric.buildActivity(UIInfoMain.class).get();
        UIInfoPOIInfo page = Screens.open(UIInfoPOIInfo.class,
                BasePoiInfoActivity.IntentFactory.createNdbIntent(from, UIInfoPOIInfo.class, poi("Lake Cafe")));
        Screens.tap(page, R.id.poi_address);
        Screens.follow(page, UIMap.class);
    }

    /** A page shown from its cache keeps it when the server's answer fails: its reviews button still opens the reviews. */
    @Test
    public void cachedPageKeepsItsReviewsWhenTheServerFails() throws Exception {
        Activity from = Robolectric.buildActivity(UIInfoMain.class).get();
        Intent intent = BasePoiInfoActivity.IntentFactory.createNdbIntent(from, UIInfoPOIInfo.class, poi("Lake Cafe"));
        // The page asks for its place by an empty code, which the server does not know; its cache holds a place with reviews.
        LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String cached = WebAgent.getPoiRichContent(from, new UkPageRequest("", "UK50001", 1, 10)).toJson();
        NaviSettings.WebCachePoi.setWebCachePoi(from, "", cached);
        UIInfoPOIInfo page = Screens.open(UIInfoPOIInfo.class, intent);
        FutureTask<Void> loaded = new FutureTask<>(() -> null); // runs after the page's request
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get();
        Screens.idle();
        Screens.tap(page, R.id.btn_review);
        Screens.follow(page, UIInfoPOIReview.class);
    }
}
