package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.clickItem;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's SafeNet password is cleared only by one who types it; friends are picked to allow. */
@RunWith(RobolectricTestRunner.class)
public class UIGotchaSafeNetSettingTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void clearingThePasswordAsksForIt() {
        Scenes.start();
        GotchaDataManager.setOwnerSafeCode("1234");
        GotchaDataManager.setOwnerSafeNetStatus(true);
        Scenes.open(R.layout.gotcha_safenet_setting);
        click(R.layout.gotcha_safenet_setting, R.id.btn_clear);
        assertEquals("1234", GotchaDataManager.getOwnerSafeCode());
        type("1234");
        assertNull(GotchaDataManager.getOwnerSafeCode());
        assertEquals(R.layout.gotcha_safenet_setting, current());
    }

    @Test
    public void friendWhoIsNotAllowedIsPickedFromTheList() {
        Scenes.start();
        GotchaDataManager.getOfflineFriendInfoArray().add(new FriendInfo("922000012", 0, 0, (byte) 0, 0, "Bob"));
        Scenes.open(R.layout.gotcha_safenet_allow_list);
        click(R.layout.gotcha_safenet_allow_list, R.id.btn_add);
        clickItem(R.layout.gotcha_safenet_allow_select, R.id.safenet_allow_select_list, 0);
        assertTrue(GotchaDataManager.getAllowFriend("922000012"));
    }
}
