package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.clickItem;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.view;
import static com.tortafen.ui.gotcha.Scenes.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.GeoMsgFileData;
import com.tortafen.sms.SMSGeoMsgDBAdapter;
import com.tortafen.sms.SMSService;
import com.tortafen.sms.Sms;
import com.tortafen.ui.UIMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A received GeoSMS is shown and kept in the list; going there passes the navigation gate first. */
@RunWith(RobolectricTestRunner.class)
public class UIGotchaSmsGeoTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void receivedGeoSmsIsListedAndGoingThereIsGated() {
        Scenes.start();
        Robolectric.buildService(SMSService.class,
                Sms.received("+886911222333", "http://g.ed8.tw/?q=25.047,121.517&GeoSMS\nMeet here")).create().startCommand(0, 1);
        Scenes.idle();
        assertEquals(R.layout.gotcha_sms_geo, current());
        assertEquals("Meet here", ((TextView) view(R.layout.gotcha_sms_geo).findViewById(R.id.gotcha_sms_geo_text)).getText().toString());

        Scenes.open(R.layout.gotcha_sms_history_select);
        click(R.layout.gotcha_sms_history_select, R.id.gotcha_sms_location);
        clickItem(R.layout.gotcha_sms_geo_list, R.id.gotcha_sms_geo_list, 0);
        assertEquals(R.layout.gotcha_sms_geo, current());
        // this edition navigates only when the server's lite-version check allows it, which it refuses
        click(R.layout.gotcha_sms_geo, R.id.btn_goto);
        waitFor("the navigation check", () -> ShadowDialog.getLatestDialog() instanceof UIMessage
                && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(NaviKing.targetManager.DestAvailable());
    }

    @Test
    public void tappedRowOpensItsMessageWhenAnotherSimHasOneStored() throws InterruptedException {
        Scenes.start();
        Robolectric.buildService(SMSService.class,
                Sms.received("+886911222333", "http://g.ed8.tw/?q=25.047,121.517&GeoSMS\nMine")).create().startCommand(0, 1);
        Thread.sleep(2);
        SMSGeoMsgDBAdapter db = new SMSGeoMsgDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertEntry(new GeoMsgFileData(SMSGeoMsgDBAdapter.FALSE, "466010000000002", "0911222333",
                25.047f, 121.517f, "Other SIM", System.currentTimeMillis())); // a later one, with another SIM
        db.close();
        Scenes.open(R.layout.gotcha_sms_history_select);
        click(R.layout.gotcha_sms_history_select, R.id.gotcha_sms_location);
        clickItem(R.layout.gotcha_sms_geo_list, R.id.gotcha_sms_geo_list, 0);
        assertEquals("Mine", ((TextView) view(R.layout.gotcha_sms_geo).findViewById(R.id.gotcha_sms_geo_text)).getText().toString());
    }
}
