package com.tortafen.ui.gotcha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.localserver.LocalServer;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Drives the scenes inside NaviKing as a user does: taps, keyboard entries, waits on the network. */
public final class Scenes {
    private static ActivityController<NaviKing> host;

    private Scenes() {
    }

    /** NaviKing on a phone with a ready SIM of the carrier, the friend service on this machine. */
    public static NaviKing start() {
        return start(null);
    }

    /** NaviKing started with the given intent, as SMSReceiver starts it. */
    public static NaviKing start(Intent intent) {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("466920123456789");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        DataDirectoryHelper.initFolderNames(app);
        // the device's header for the info service, as a trial device has it
        AuthManager.SettingHeader(app, AuthManager.GetHardwareId(app), AuthManager.HEADER_DEMO);
        host = Robolectric.buildActivity(NaviKing.class, intent).setup();
        return host.get();
    }

    /** Closes NaviKing as the system does; the next one starts its scenes afresh. */
    public static void stop() {
        if (host != null) {
            host.pause().stop().destroy();
            host = null;
        }
        SceneManager.setCurrentViewLayoutResId(-1);
    }

    /** Signs a phone up at the friend service as another handset does, over SOAP. */
    public static void member(String phone, String password) {
        String device = "dev" + phone;
        soap("/WS_CHT/WS_Info.asmx", "WS_Info", "Update_PhoneOS2", device, "k", "");
        soap("/WS_CHT/WS_Info.asmx", "WS_Info", "GenPhoneCode_Mobile", device, "k", "<PhoneNum>" + phone + "</PhoneNum>");
        String code = LocalServer.get().captcha(phone);
        soap("/WS_CHT/WS_Info.asmx", "WS_Info", "PhoneNumRegister", device, "k",
                "<PhoneNum>" + phone + "</PhoneNum><Code>" + code + "</Code>");
        soap("/WS_CHT/WS_Info.asmx", "WS_Info", "PhoneUserRegister", device, "k",
                "<PhoneNum>" + phone + "</PhoneNum><psw>" + password + "</psw><IDNum>1234</IDNum>");
    }

    /** Two members who are friends; the other one is online at a known place. */
    public static void friends(String me, String other) {
        member(me, "pw");
        member(other, "pw");
        friend("SendInvite", other, "pw", "<FriendID>" + me + "</FriendID>");
        friend("AcceptInvite", me, "pw", "<FriendID>" + other + "</FriendID>");
        friend("SetLocation", other, "pw", "<Lat>25033000</Lat><Lon>121565000</Lon>");
        friend("SetUserStatus", other, "pw", "<UserStatus>1</UserStatus>");
    }

    /** A friend-service call made by another member's handset; the reply's XML. */
    public static String friend(String op, String phone, String password, String params) {
        return soap("/WebService_Friends/WS_Gotcha.asmx", "WS_Gotcha", op, phone, password, params);
    }

    private static String soap(String path, String service, String op, String user, String password, String params) {
        String ns = "http://www.svc-alpha.example/" + service;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.start() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml");
            c.setRequestProperty("SOAPAction", ns + "/" + op);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header><AuthHeader xmlns=\""
                        + ns + "\"><Username>" + user + "</Username><Password>" + password + "</Password><HashKey>k</HashKey>"
                        + "</AuthHeader></v:Header><v:Body><" + op + " xmlns=\"" + ns + "\">" + params + "</" + op
                        + "></v:Body></v:Envelope>").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member signs in on this phone with the number the sign-up registered. */
    public static void signIn(String phone, String password) {
        GotchaDataManager.setRegistrationStage(GotchaDataManager.REG_STAGE_REGISTERED);
        GotchaDataManager.setStoredUsername(phone);
        GotchaDataManager.initGotchaFromPreference(RuntimeEnvironment.getApplication());
        open(R.layout.gotcha_location_main);
        click(R.layout.gotcha_location_main, R.id.location_btn_Gotcha);
        click(R.layout.gotcha_list, R.id.btn_login);
        click(R.layout.sign_in, R.id.signin_btn_password);
        type(password);
        click(R.layout.sign_in, R.id.signin_btn_signin);
        waitFor("the sign-in", () -> current() == R.layout.gotcha_list_main);
    }

    /** Taps a row of a ListBox. */
    public static void clickItem(int layout, int listId, int position) {
        ViewGroup box = (ViewGroup) view(layout).findViewById(listId);
        ListView list = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof ListView) {
                list = (ListView) box.getChildAt(i);
            }
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    public static int current() {
        return SceneManager.getCurrentViewLayoutResId();
    }

    public static View view(int layout) {
        return SceneManager.getView(layout);
    }

    public static void open(int layout) {
        SceneManager.setUIView(layout);
        idle();
    }

    public static void click(int layout, int id) {
        view(layout).findViewById(id).performClick();
        idle();
    }

    /** Types into the keyboard scene that a tap opened and confirms. */
    public static void type(String text) {
        View keyboard = view(R.layout.keyboard_input);
        ((EditText) keyboard.findViewById(R.id.keyboard_edittext)).setText(text);
        keyboard.findViewById(R.id.info_btn_confirm).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
