package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.sms.SMSService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.navi.NaviPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J002: the host frames the scenes, opens home, and hands the engine's drawing info and an app SMS on. */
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
}
