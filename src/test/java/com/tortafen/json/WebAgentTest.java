package com.tortafen.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.tortafen.localserver.LocalServer;
import com.tortafen.localserver.Store;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.utility.NaviSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JSON web API client against the local server: pass codes, requests, replies, the -7 retry. */
@RunWith(RobolectricTestRunner.class)
public class WebAgentTest {
    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void aRequestGetsAPassCodeAndItsReplyIsParsed() {
        RoadInfoResponse roads = WebAgent.KmptApi.getKmptRoad(app);
        assertTrue(roads.isSuccess());
        assertFalse(roads.getRoads().isEmpty());
        assertFalse(NaviSettings.UserProfile.getGetPass(app).isEmpty());
    }

    @Test
    public void anExpiredPassCodeLogsTheMemberOutAndTheRequestIsRetriedWithANewOne() {
        WebAgent.KmptApi.getKmptRoad(app);
        String firstPass = NaviSettings.UserProfile.getGetPass(app);
        Store store = LocalServer.get().store();
        store.advanceClock(Store.PASS_TTL_MILLIS + 1);

        RoadInfoResponse roads = WebAgent.KmptApi.getKmptRoad(app);

        assertTrue(roads.isSuccess());
        assertNotEquals(firstPass, NaviSettings.UserProfile.getGetPass(app));
        assertTrue(NaviSettings.UserProfile.isDialogIfAutomaticLogout(app));
        assertEquals("", NaviSettings.UserProfile.getLocalkingMember(app).getAccount());
    }
}
