package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.clickItem;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.friend;
import static com.tortafen.ui.gotcha.Scenes.type;
import static com.tortafen.ui.gotcha.Scenes.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tortafen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The member renames themself for their friends and has the GeoBot locate the phone by SMS. */
@RunWith(RobolectricTestRunner.class)
public class UIMeInfoTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void memberRenamesThemselfAndAsksWhereThePhoneIs() {
        Scenes.start();
        Scenes.friends("0911000031", "0922000032");
        Scenes.signIn("0911000031", "pw");
        clickItem(R.layout.gotcha_list_main, R.id.gotcha_main_list, 0);
        waitFor("my page", () -> current() == R.layout.gotcha_me_info);

        click(R.layout.gotcha_me_info, R.id.info_btn_edit_name);
        type("Amy");
        waitFor("the new name", () -> friend("GetAllFriendsArray", "0922000032", "pw", "").contains(",Amy<"));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(100, 200);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCellLocation(cell);
        click(R.layout.gotcha_me_info, R.id.info_btn_get_location);
        click(R.layout.gotcha_got_my_location, R.id.info_btn_me_location_sms);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_confirm).performClick();
        String sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0);
        assertTrue(sent, sent.startsWith("GC04;") && sent.contains(",100,200;"));
    }
}
