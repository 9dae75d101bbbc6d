package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.friend;
import static com.tortafen.ui.gotcha.Scenes.waitFor;
import static org.junit.Assert.assertEquals;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend list shows who is online and where, and Refresh fetches the new positions. */
@RunWith(RobolectricTestRunner.class)
public class UIGotchaListMainTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void friendsPositionsAreListedAndRefreshed() {
        Scenes.start();
        Scenes.friends("0911000011", "0922000012");
        Scenes.signIn("0911000011", "pw");

        FriendInfo bob = GotchaDataManager.getOnlineFriendInfoArray().get(0);
        assertEquals("922000012", bob.getFriendID());
        assertEquals(25033000f, bob.getLat(), 1);

        friend("SetLocation", "0922000012", "pw", "<Lat>24150000</Lat><Lon>120680000</Lon>");
        click(R.layout.gotcha_list_main, R.id.gotcha_btn_refresh);
        waitFor("the new position", () -> !GotchaDataManager.getOnlineFriendInfoArray().isEmpty()
                && GotchaDataManager.getOnlineFriendInfoArray().get(0).getLat() == 24150000f);
        assertEquals(120680000f, GotchaDataManager.getOnlineFriendInfoArray().get(0).getLon(), 1);
    }
}
