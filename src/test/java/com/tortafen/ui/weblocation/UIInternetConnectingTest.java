package com.tortafen.ui.weblocation;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.tortafen.R;
import com.tortafen.ui.gotcha.Scenes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no network the waiting scene hands over to the "connect first" scene, whose Close goes back. */
@RunWith(RobolectricTestRunner.class)
public class UIInternetConnectingTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    @Test
    public void offlineRequestAsksToConnectAndReturns() {
        Scenes.start();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Scenes.open(R.layout.gotcha_phone_verify);
        click(R.layout.gotcha_phone_verify, R.id.phone_btn_insert);
        type("0911222333");
        click(R.layout.gotcha_phone_verify, R.id.btn_next);
        assertEquals(R.layout.weblocation_webdb_connecting, current());
        click(R.layout.weblocation_webdb_connecting, R.id.btn_close);
        assertEquals(R.layout.gotcha_phone_verify, current());
    }
}
