package com.tortafen.ui.info.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.SmsFileData;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** A place kept in the shared list opens and is shared on by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ShareScenesTest {

    @Test
    public void sharedPlaceOpensAndIsSharedOnBySms() throws Exception {
        NaviKing host = Scenes.start();
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        SMSFileDBAdapter db = new SMSFileDBAdapter(host).open();
        db.removeAllEntries(); // the list file outlives earlier tests
        db.insertEntry(new SmsFileData(0, "0912345678", "Harbour Cafe", "1 Pier Rd.", "0223456789",
                25.0330f, 121.5654f, 1, System.currentTimeMillis()));
        db.close();

        Scenes.show(R.layout.info_share_list);
        assertEquals(1, Scenes.rows(R.layout.info_share_list, R.id.share_list));
        Scenes.tapRow(R.layout.info_share_list, R.id.share_list, 0);
        assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());

        Scenes.tap(R.layout.info_poi_info, R.id.btn_share);
        Scenes.tap(R.layout.poi_share, R.id.add_gotcha_btn_enter_number);
        Scenes.type("0987654321");
        assertEquals(R.layout.share_info, SceneManager.getCurrentViewLayoutResId());
        Scenes.tap(R.layout.share_info, R.id.btn_info_send);

        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0987654321", sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("Harbour Cafe;02-23456789;1 Pier Rd."));
    }

    /** An entry the list does not show (here data type 2) leaves the rows opening their own places. */
    @Test
    public void rowOpensItsOwnPlaceWhenAnEntryIsNotListed() throws Exception {
        NaviKing host = Scenes.start();
        SMSFileDBAdapter db = new SMSFileDBAdapter(host).open();
        db.removeAllEntries();
        db.insertEntry(new SmsFileData(0, "0912345678", "Harbour Cafe", "1 Pier Rd.", "0223456789",
                25.0330f, 121.5654f, 1, 1000L));
        db.insertEntry(new SmsFileData(0, "0912345678", "Night Market", "2 Temple St.", "",
                25.0400f, 121.5600f, 2, 2000L));
        db.close();

        Scenes.show(R.layout.info_share_list);
        assertEquals(1, Scenes.rows(R.layout.info_share_list, R.id.share_list));
        Scenes.tapRow(R.layout.info_share_list, R.id.share_list, 0);
        assertEquals("Harbour Cafe", Scenes.text(R.layout.info_poi_info, R.id.label_poi_name));
    }
}
