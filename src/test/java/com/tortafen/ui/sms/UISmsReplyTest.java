package com.tortafen.ui.sms;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.sms.SMSReceiver;
import com.tortafen.sms.SMSService;
import com.tortafen.sms.Sms;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.gotcha.Scenes;
import com.tortafen.ui.navi.MapDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An app SMS opens the scene that answers it, in a running NaviKing or in the one it starts. */
@RunWith(RobolectricTestRunner.class)
public class UISmsReplyTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }
    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String from, String body) {
        shadowOf(app).clearStartedServices();
        new SMSReceiver().onReceive(app, Sms.received(from, body));
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SMSService.class, service).create().startCommand(0, 1);
        Scenes.idle();
    }

    private static String text(int layout, int id) {
        return ((TextView) view(layout).findViewById(id)).getText().toString();
    }

    @Test
    public void geoMessageStartsNaviKingOnItsScene() {
        NaviKing.isNaviKingOn = false;
        new SMSReceiver().onReceive(app, Sms.received("+886911222333", "GC1611ab;912345678;25.03;121.56;Here"));
        Scenes.start(shadowOf(app).getNextStartedActivity());
        Robolectric.buildService(SMSService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Scenes.idle();
        assertEquals(R.layout.gotcha_sms_geo, current());
        assertEquals("Here", text(R.layout.gotcha_sms_geo, R.id.gotcha_sms_geo_text));
    }

    @Test
    public void friendsLocationRequestIsAnsweredFromTheMap() {
        Scenes.start();
        receive("130305", "GC0211ab;911222333;;");
        assertEquals(R.layout.friend_gotcha_request, current());
        String asked = text(R.layout.friend_gotcha_request, R.id.friend_request_content);
        assertTrue(asked, asked.contains("0911222333"));

        click(R.layout.friend_gotcha_request, R.id.btn_reply);
        click(R.layout.gotcha_got_my_location, R.id.info_btn_me_location_map);
        ((MapDialog) SceneManager.getController(R.layout.navi_map_dialog)).mBtnLSK.performClick();
        Scenes.idle();
        List<String> sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
        assertTrue(sent.get(0), sent.get(0).startsWith("GC0311") && sent.get(0).contains(";911222333;"));
        assertEquals(R.layout.friend_request_reply, current());
    }

    @Test
    public void replyScenesShowWhatTheGeoBotAnswered() {
        Scenes.start();
        receive("130305", "GC04;25.0330;121.5654");
        assertEquals(R.layout.sms_mylocation_reply, current());
        click(R.layout.sms_mylocation_reply, R.id.btn_view);
        assertEquals(R.layout.navi_map_dialog, current());

        receive("130305", "GC05;25.0478;121.5170;Zhongxiao W. Rd. 1");
        assertEquals(R.layout.sms_address_reply, current());
        assertTrue(text(R.layout.sms_address_reply, R.id.content_address_reply).contains("Zhongxiao W. Rd. 1"));

        receive("130305", "GC10;6;0223456789");
        assertEquals(R.layout.sms_reply_not_found, current());
        assertTrue(text(R.layout.sms_reply_not_found, R.id.content_reply).contains("0223456789"));

        receive("+886911222333", "GC0111cd;912345678;Cafe;02-23456789;25.0330;121.5654");
        assertEquals(R.layout.friend_poi_share, current());
        assertTrue(text(R.layout.friend_poi_share, R.id.content_poi_share).contains("Cafe"));
    }
}
