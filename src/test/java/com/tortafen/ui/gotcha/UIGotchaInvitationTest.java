package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.clickItem;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.friend;
import static com.tortafen.ui.gotcha.Scenes.member;
import static com.tortafen.ui.gotcha.Scenes.type;
import static com.tortafen.ui.gotcha.Scenes.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member answers a friend's invitation and invites another member by number. */
@RunWith(RobolectricTestRunner.class)
public class UIGotchaInvitationTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void memberAcceptsAnInvitationAndInvitesAFriend() {
        Scenes.start();
        member("0911000001", "pw1");
        member("0922000002", "pw2");
        member("0933000003", "pw3");
        friend("SendInvite", "0922000002", "pw2", "<FriendID>0911000001</FriendID>");
        Scenes.signIn("0911000001", "pw1");

        click(R.layout.gotcha_list_main, R.id.btn_new_invite);
        clickItem(R.layout.gotcha_invitation_list, R.id.gotcha_invitation_list, 0);
        assertEquals(R.layout.gotcha_invitation_info, current());
        click(R.layout.gotcha_invitation_info, R.id.agree_gotcha_invitation);
        waitFor("the answer", () -> GotchaDataManager.getInviteArray().isEmpty());
        assertTrue(friend("GetAllFriendsArray", "0922000002", "pw2", "").contains("911000001,"));
        assertEquals("922000002", GotchaDataManager.getOfflineFriendInfoArray().get(0).getFriendID());

        Scenes.open(R.layout.gotcha_function);
        click(R.layout.gotcha_function, R.id.gotcha_btn_new_gc_member);
        click(R.layout.add_gotcha, R.id.add_gotcha_btn_enter_number);
        type("0933000003");
        click(R.layout.add_gotcha, R.id.btn_sms_send);
        waitFor("the member search", () -> current() == R.layout.add_gotcha_member);
        click(R.layout.add_gotcha_member, R.id.join_gotcha);
        waitFor("the invitation", () -> friend("GetInvitesArray", "0933000003", "pw3", "").contains("911000001,"));
    }
}
