package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.sms.SMSService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host frames the scenes, opens home, and hands the engine's drawing info and an app SMS on; at start it
 * sets the header the info services check and brings back the friend state of the last session.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviKingTest {

    @Test
    public void hostsTheScenesAndHandsEngineMessagesOn() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NaviKing.class).putExtra("isSMS", true);
        NaviKing host = Robolectric.buildActivity(NaviKing.class, start).setup().get();

        assertSame(host, NaviKing.getInstance());
        assertSame(host, SceneManager.getActivity());
        assertNotNull(host.findViewById(R.id.framelayout));
        // Home is an Activity now: its scene opens it.
        assertEquals(UIHome.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SMSService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());

        StrDrawInfo info = new StrDrawInfo(new int[] { 1 });
        NaviKing.GetNaviHandler().obtainMessage(10000, info).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(info, NaviPaint.strDrawInfo);
    }

    /** An info service (weather, as the location engine asks it) answers once the host has set the header. */
    @Test
    public void infoServicesAcceptTheHeaderSetAtStart() throws Exception {
        LocalServer.start();
        Robolectric.buildActivity(NaviKing.class).setup();
        WebServiceCommand weather = new WebServiceCommand(29);
        weather.setUKCode("");
        AtomicInteger result = new AtomicInteger();
        Thread call = new Thread(() -> {
            GeoBotWSClient client = new GeoBotWSClient();
            client.setCommand(weather);
            result.set(client.syncStart());
        });
        call.start();
        call.join(10000);

        assertEquals(1, result.get());
        assertNotNull(weather.getRespString());
    }

    /** The phone signed up for friends is known again after a restart. */
    @Test
    public void friendStateOfTheLastSessionComesBack() {
        GotchaDataManager.init(RuntimeEnvironment.getApplication());
        GotchaDataManager.setStoredUsername("911000777");

        Robolectric.buildActivity(NaviKing.class).setup();

        assertEquals("911000777", GotchaDataManager.getPhoneID());
    }

    /** Leaving the app ends the location engine it started, so reopening doesn't pile engines up. */
    @Test
    public void leavingEndsTheLocationEngine() throws Exception {
        ActivityController<NaviKing> app = Robolectric.buildActivity(NaviKing.class).setup();
        Thread engine = NaviKing.locationEngine;
        while (engine.getState() == Thread.State.NEW || engine.getState() == Thread.State.RUNNABLE) {
            Thread.sleep(10);
        }
        app.pause().stop().destroy();
        engine.join(5000);
        assertFalse(engine.isAlive());
    }
}
