package com.tortafen.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Asking for my own location sends the query SMS, and without a SIM the lost-SIM panel shows. */
@RunWith(RobolectricTestRunner.class)
public class UIGetLocationSMSTest {

    @Test
    public void sendsTheQueryOrShowsTheLostSim() {
        NaviKing host = Scenes.start();
        SceneManager.setUIView(R.layout.get_location_select);
        SceneManager.getView(R.layout.get_location_select).findViewById(R.id.getlocation_btn_message).performClick();
        View sms = SceneManager.getView(R.layout.get_location_sms);
        sms.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.content_lost_sim).getVisibility());

        TelephonyManager phone = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSubscriberId("466920000000001");
        shadowOf(phone).setCellLocation(new GsmCellLocation());
        SceneManager.setUIView(R.layout.get_location_select);
        SceneManager.getView(R.layout.get_location_select).findViewById(R.id.getlocation_btn_message).performClick();
        sms.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.content_sms_mylocation).getVisibility());
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertTrue(String.join("", sent.getParts()).contains("GC04"));
    }
}
