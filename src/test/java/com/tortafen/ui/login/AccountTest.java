package com.tortafen.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.json.WebAgent;
import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.request.AccountRequest;
import com.tortafen.ui.settings.UIMemberInfo;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** An account is registered with a phone code, logged into and out of, and its password reset; a Facebook member registers a profile and logs in; against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        LocalServer.start();
    }

    @Before
    public void phoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next screen that a starts, checks its class and opens it. */
    static <T extends Activity> T next(Activity a, Class<T> cls) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static View labelled(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = labelled(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Activity a, String label) {
        labelled(a.getWindow().getDecorView(), label).performClick();
    }

    /** Registration as the app walks it: number, the code the SMS would carry, profile. */
    public static void register(String phone, String password) throws InterruptedException {
        UILoginAskVerifyCodeV2 ask = Robolectric.buildActivity(UILoginAskVerifyCodeV2.class).setup().get();
        type(ask, R.id.et_phone_number, phone);
        click(ask, "Get code");
        UILoginConfirmVerifyCode confirm = next(ask, UILoginConfirmVerifyCode.class);
        type(confirm, R.id.edittext_captcha, LocalServer.get().captcha(phone));
        confirm.findViewById(R.id.btn_next_confirm).performClick();
        UILoginRegisterNewAccount form = next(confirm, UILoginRegisterNewAccount.class);
        type(form, R.id.edittext_password, password);
        type(form, R.id.editText_confirm_password, password);
        type(form, R.id.edittext_username, "Tester");
        form.findViewById(R.id.button_send).performClick();
        waitUntil(form::isFinishing);
        assertTrue(form.isFinishing());
        drainStarted();
    }

    /** Forgets the screens that earlier steps started. */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Logs in on the login screen; true when the member's data came back from the server. */
    public static boolean logIn(String phone, String password) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        ShadowToast.reset();
        UILoginMain login = Robolectric.buildActivity(UILoginMain.class).setup().get();
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.edit_pw, password);
        click(login, "Log in");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        if (app.getString(R.string.phone_logined).equals(ShadowToast.getTextOfLatestToast())) {
            // the login ends on the screen it was opened for, once the member's data is synced
            waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        }
        drainStarted();
        return MemberHelper.isMember(app);
    }

    /** Logs out on the member page. */
    public static void logOut() {
        UIMemberInfo member = Robolectric.buildActivity(UIMemberInfo.class).setup().get();
        member.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted();
    }

    @Test
    public void registeredMemberLogsInAndOut() throws Exception {
        register("0912000001", "secret1");
        logOut();
        assertFalse(logIn("0912000001", "wrong99"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());

        assertTrue(logIn("0912000001", "secret1"));
        logOut();
        assertFalse(MemberHelper.isMember(app));
    }

    /** The account outlives a restart of a server that keeps its data in a file (-Dnaviking.server.store). */
    @Test
    public void accountLogsInAgainAfterTheServerRestartsFromItsStoreFile() throws Exception {
        java.io.File file = java.io.File.createTempFile("accounts", ".json");
        file.deleteOnExit();
        LocalServer server = LocalServer.startWith(file);
        try {
            register("0912000005", "again55");
            logOut();
            server.stop();
            server = LocalServer.startWith(file);
            assertTrue(logIn("0912000005", "again55"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void forgottenPasswordIsResetWithASmsCode() throws Exception {
        register("0912000002", "first11");
        UILoginForgetPassword forgot = Robolectric.buildActivity(UILoginForgetPassword.class).setup().get();
        type(forgot, R.id.et_phone_number, "0912000002");
        click(forgot, "Get code");
        UILoginConfirmForgetPassword confirm = next(forgot, UILoginConfirmForgetPassword.class);
        type(confirm, R.id.edittext_captcha, LocalServer.get().captcha("0912000002"));
        confirm.findViewById(R.id.btn_next_confirm).performClick();
        UILoginResetPassword reset = next(confirm, UILoginResetPassword.class);
        type(reset, R.id.edittext_password, "second2");
        type(reset, R.id.editText_confirm_password, "second2");
        reset.findViewById(R.id.button_finish).performClick();
        next(reset, UILoginMain.class);
        logOut();

        assertFalse(logIn("0912000002", "first11"));
        assertTrue(logIn("0912000002", "second2"));
    }

    @Test
    public void facebookMemberRegistersAProfileAndLogsIn() throws Exception {
        // the profile as the Facebook sign-in hands it to FacebookLogin
        NaviSettings.UserProfile.setFacebookMember(app, "100200300", "Fb Tester", "1", "fb@example.com", "1990/01/02", "");
        UIRegisterFbProfile profile = Robolectric.buildActivity(UIRegisterFbProfile.class).setup().get();
        assertEquals("Fb Tester", ((TextView) profile.findViewById(R.id.edittext_username)).getText().toString());
        profile.findViewById(R.id.button_send).performClick();
        waitUntil(profile::isFinishing);
        assertTrue(profile.isFinishing());
        drainStarted();

        UILoginMain login = Robolectric.buildActivity(UILoginMain.class).setup().get();
        ShadowToast.reset();
        login.startConfirmVerifyCode(1); // what the Facebook sign-in's callback starts
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.facebook_logined), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(MemberHelper.isMember(app));
    }

    @Test
    public void facebookProfileRegistersTheEditedEmail() throws Exception {
        NaviSettings.UserProfile.setFacebookMember(app, "100200400", "Fb Editor", "1", "old@example.com", "1990/01/02", "");
        UIRegisterFbProfile profile = Robolectric.buildActivity(UIRegisterFbProfile.class).setup().get();
        type(profile, R.id.edittext_email, "new@example.com");
        profile.findViewById(R.id.button_send).performClick();
        waitUntil(profile::isFinishing);
        drainStarted();
        String data = WebAgent.AccountApi.getLkUserData(app, new AccountRequest("", 9, new String[]{""})).getRawJson();
        assertTrue(data, data.contains("new@example.com"));
    }

    /** A verified number registered on the Facebook form goes on to the account page. */
    @Test
    public void facebookFormRegistersAVerifiedNumberAndGoesOn() throws Exception {
        UILoginAskVerifyCodeV2 ask = Robolectric.buildActivity(UILoginAskVerifyCodeV2.class).setup().get();
        type(ask, R.id.et_phone_number, "0912000006");
        click(ask, "Get code");
        UILoginConfirmVerifyCode confirm = next(ask, UILoginConfirmVerifyCode.class);
        type(confirm, R.id.edittext_captcha, LocalServer.get().captcha("0912000006"));
        confirm.findViewById(R.id.btn_next_confirm).performClick();
        next(confirm, UILoginRegisterNewAccount.class);

        UILoginRegisterNewAccountbyFB form = Robolectric.buildActivity(UILoginRegisterNewAccountbyFB.class).setup().get();
        ((TextView) form.findViewById(R.id.et_account)).setText("0912000006"); // the number the form shows
        type(form, R.id.edit_email, "fb@example.com");
        click(form, "Register");
        next(form, UILoginFBAccountInfo.class);
    }
}
