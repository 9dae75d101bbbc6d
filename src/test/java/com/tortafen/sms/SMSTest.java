package com.tortafen.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tortafen.NaviKing;
import com.tortafen.jni.HashKey;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.SmsHistory;
import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Receiving, parsing, sending and keeping the app's SMS (GC commands and GeoSMS). */
@RunWith(RobolectricTestRunner.class)
public class SMSTest {
    private static final String FRIEND = "+886911222333";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NaviKing.isNaviKingOn = false; // no NaviKing runs here
        DataDirectoryHelper.initFolderNames(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("466920123456789");
        shadowOf(tm).setNetworkOperator("46692");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(100, 200);
        shadowOf(tm).setCellLocation(cell);
        GotchaDataManager.init(app);
    }

    private static List<String> sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
    }

    private static void runService(Intent intent) {
        Robolectric.buildService(SMSService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void appSmsStartsNaviKingWithTheMessage() {
        new SMSReceiver().onReceive(app, Sms.received(FRIEND, "GC1611ab;912345678;25.03;121.56;hi"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NaviKing.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isSMS", false));
        assertEquals(1, ((Object[]) started.getExtras().get("pdus")).length);
    }

    @Test
    public void safeNetAnswersAllowedFriendWithoutScreen() {
        GotchaDataManager.setOwnerSafeCode("1234");
        GotchaDataManager.setOwnerSafeNetStatus(true);
        GotchaDataManager.setAllowFriend("911222333", true);
        new SMSReceiver().onReceive(app, Sms.received("130305",
                "GC0211ab;911222333;" + HashKey.GenerateHashDigest("1234") + ";"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SMSService.class.getName(), service.getComponent().getClassName());
        runService(service);
        assertTrue(sent().get(0).startsWith("GC04;466,92,100,200;"));

        // the GeoBot's position for us goes on to the friend, still with no screen
        new SMSReceiver().onReceive(app, Sms.received("130305", "GC04;25.033;121.565"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        runService(shadowOf(app).getNextStartedService());
        String reply = sent().get(0);
        assertTrue(reply, reply.startsWith("GC0311") && reply.endsWith(";911222333;25.033;121.565"));
        assertEquals(false, SMSCommand.getNoUISmsState(app));
    }

    @Test
    public void myLocationQueryListsThreeHotspotsAndNothingMore() {
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("A", "00:11:22:33:44:0a", "", -50, 2412),
                ShadowScanResult.newInstance("B", "00:11:22:33:44:0b", "", -60, 2412),
                ShadowScanResult.newInstance("C", "00:11:22:33:44:0c", "", -70, 2412)));
        new SMSSender(app).sendSmsQueryMyLocation();
        assertEquals("GC04;466,92,100,200;00-11-22-33-44-0a,A,-50;00-11-22-33-44-0b,B,-60;00-11-22-33-44-0c,C,-70",
                sent().get(0));
    }

    @Test
    public void sharedPlaceTravelsInPartsAndReadsBack() {
        String name = "Riverside night market north entrance parking lot number three";
        new SMSSender(app).sendSmsSharePoi(name, "0223456789", null, "25.0330", "121.5654", "0911222333");
        assertEquals("130305", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        List<String[]> received = new ArrayList<>();
        for (String part : sent()) {
            assertTrue(part, part.length() <= 70);
            received.add(0, new String[] {"130305", part});
        }
        assertEquals(2, received.size());
        List<SMSCommand> cmds = SMSCommand.parse(received);
        assertEquals(1, cmds.size());
        assertEquals(1, cmds.get(0).id);
        assertEquals("0911222333", cmds.get(0).sender);
        assertEquals(name + "|02-23456789|25.0330|121.5654", String.join("|", cmds.get(0).fields));
    }

    @Test
    public void receivedPlacesGeoMessagesAndAnswersAreKept() {
        new SMSSender(app).sendSmsQueryFriendLocation("Amy", "0911222333");
        runService(Sms.received(FRIEND, "GC0111ab;912345678;Cafe;02-23456789;Taipei Rd 1",
                "http://g.ed8.tw/?q=25.047,121.517&GeoSMS\nMeet here\nat six"));
        runService(Sms.received("130305", "GC0311cd;911222333;25.03;121.56"));

        SMSFileDBAdapter shares = new SMSFileDBAdapter(app).open();
        Cursor c = shares.getAllNonDeletedEntries();
        assertTrue(c.moveToFirst());
        assertEquals("0911222333|Cafe|Taipei Rd 1|02-23456789|1", c.getString(2) + "|" + c.getString(3) + "|"
                + c.getString(4) + "|" + c.getString(5) + "|" + c.getInt(8));
        c.close();
        shares.close();

        SMSGeoMsgDBAdapter geo = new SMSGeoMsgDBAdapter(app).open();
        c = geo.getAllEntries();
        assertTrue(c.moveToFirst());
        assertEquals("0911222333|25.047|Meet here%0d%0aat six", c.getString(3) + "|" + c.getFloat(4) + "|" + c.getString(6));
        c.close();
        geo.close();

        SMSGotchaDBAdapter history = new SMSGotchaDBAdapter(app).open();
        SmsHistory amy = history.getEntryByPhone("0911222333");
        assertEquals("Amy", amy.getName());
        assertEquals(1, amy.getStatus());
        assertEquals(121.56, amy.getPosition().Lon, 1e-4);
        Cursor waiting = history.getAllNoResponse();
        assertEquals(0, waiting.getCount());
        waiting.close();
        history.close();
    }
}
