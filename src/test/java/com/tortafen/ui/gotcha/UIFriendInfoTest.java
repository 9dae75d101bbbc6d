package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.clickItem;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortafen.NaviKing;
import com.tortafen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend picked from the list can be called and shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class UIFriendInfoTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void friendIsCalledAndShownOnTheMap() {
        NaviKing host = Scenes.start();
        Scenes.friends("0911000021", "0922000022");
        Scenes.signIn("0911000021", "pw");

        clickItem(R.layout.gotcha_list_main, R.id.gotcha_main_list, 1);
        waitFor("the friend's page", () -> current() == R.layout.gotcha_friend_info);
        click(R.layout.gotcha_friend_info, R.id.info_btn_phone);
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0922000022", call.getDataString());

        click(R.layout.gotcha_friend_info, R.id.info_btn_location);
        assertEquals(R.layout.navi_map_dialog, current());
    }
}
