package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.open;
import static com.tortafen.ui.gotcha.Scenes.type;
import static com.tortafen.ui.gotcha.Scenes.view;
import static com.tortafen.ui.gotcha.Scenes.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.localserver.LocalServer;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.sms.SMSService;
import com.tortafen.sms.Sms;
import com.tortafen.widget.CompositeButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A phone joins the friend locator (code by SMS, password, ID digits) and signs in. */
@RunWith(RobolectricTestRunner.class)
public class UIGotchaSignUpTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void memberSignsUpWithTheSmsCodeAndSignsIn() {
        NaviKing host = Scenes.start();
        open(R.layout.gotcha_location_main);
        click(R.layout.gotcha_location_main, R.id.location_btn_Gotcha);
        assertEquals(R.layout.gotcha_phone_verify, current());
        click(R.layout.gotcha_phone_verify, R.id.phone_btn_insert);
        type("0911222333");
        click(R.layout.gotcha_phone_verify, R.id.btn_next);
        waitFor("the code request", () -> GotchaDataManager.getRegistrationStage() == 1);

        // the service texts the code; the SMS opens the sign-up
        String sms = "GC09;911222333;" + LocalServer.get().captcha("0911222333") + ";"
                + new SimpleDateFormat("MMdd").format(new Date());
        Robolectric.buildService(SMSService.class, Sms.received("130305", sms)).create().startCommand(0, 1);
        assertEquals(R.layout.gotcha_sign_up, current());
        click(R.layout.gotcha_sign_up, R.id.signup_btn_insert);
        type("secret1");
        click(R.layout.gotcha_sign_up, R.id.signup_btn_check);
        type("secret1");
        click(R.layout.gotcha_sign_up, R.id.btn_next_sign_up);
        click(R.layout.gotcha_sign_up, R.id.signup_btn_insertID);
        type("1234");
        click(R.layout.gotcha_sign_up, R.id.btn_next_insertID);
        waitFor("the registration", () -> view(R.layout.gotcha_sign_up)
                .findViewById(R.id.content_sign_up_done).getVisibility() == View.VISIBLE);

        click(R.layout.gotcha_sign_up, R.id.btn_close_done);
        click(R.layout.gotcha_location_main, R.id.location_btn_Gotcha);
        click(R.layout.gotcha_list, R.id.btn_login);
        click(R.layout.sign_in, R.id.signin_btn_password);
        type("secret1");
        click(R.layout.sign_in, R.id.signin_btn_signin);
        waitFor("the sign-in", () -> current() == R.layout.gotcha_list_main);
        assertEquals(1, GotchaDataManager.getLastLoginResult());
    }

    /** The password typed on the sign-up page is not shown on the ID digits' button. */
    @Test
    public void passwordStaysOffTheIdButton() {
        NaviKing host = Scenes.start();
        open(R.layout.gotcha_sign_up);
        click(R.layout.gotcha_sign_up, R.id.signup_btn_insert);
        type("secret1");
        assertEquals(host.getString(R.string.str_btn_InsertID),
                ((CompositeButton) view(R.layout.gotcha_sign_up).findViewById(R.id.signup_btn_insertID)).getLabelString().toString());
    }

    /** Turning the phone on the sign-in page keeps the page, its password still to be typed. */
    @Test
    public void signInSurvivesTurningThePhone() {
        NaviKing host = Scenes.start();
        open(R.layout.sign_in);
        Configuration turned = new Configuration(host.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.onConfigurationChanged(turned);
        assertEquals(R.layout.sign_in, current());
        assertEquals(host.getString(R.string.str_btn_Password),
                ((CompositeButton) view(R.layout.sign_in).findViewById(R.id.signin_btn_password)).getLabelString().toString());
    }
}
