package com.tortafen.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortafen.WebActivity;
import com.tortafen.coupon.model.CouponData;
import com.tortafen.coupon.model.POCData;
import com.tortafen.localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Coupons near the user are fetched and kept, one pops up, its page opens, and the shops taking it are listed. */
@RunWith(RobolectricTestRunner.class)
public class CouponServiceTest {

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void stop() {
        CouponService.StopTimer();
    }

    @Test
    public void popsUpANearCouponOpensItsPageAndListsItsShops() throws Exception {
        LocalServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CouponWidget widget = new CouponWidget(activity, null);

        CouponService.StartTimer(activity, widget);
        waitUntil(() -> !CouponService.mVerifyCode.isEmpty());
        CouponService.mCheckCouponTask.run();
        waitUntil(() -> widget.getVisibility() == View.VISIBLE);

        CouponDBAdapter db = new CouponDBAdapter(activity).open();
        CouponData[] kept = db.getCoupons();
        db.close();
        assertTrue(kept.length > 0);
        CouponData shown = null;
        for (CouponData c : kept) {
            if (c.fileName.equals(CouponDBAdapter.GetFileName())) shown = c;
        }
        assertNotNull(shown);

        widget.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        String url = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8").contains(shown.title));

        AtomicReference<POCData[]> shops = new AtomicReference<>();
        CouponManager.GetNearPOIUBCodeByCouponID(activity, shown.couponID, shops::set);
        waitUntil(() -> shops.get() != null);
        assertTrue(shops.get().length > 0);
        assertTrue(shops.get()[0].ukcode.startsWith("UK"));
    }

    /** A verify code request that no server answers brings no code. */
    @Test
    public void unansweredVerifyCodeRequestGivesNoCode() throws Exception {
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AtomicReference<String> code = new AtomicReference<>("none");
        CouponManager.GetServiceVerifyCode(activity, code::set);
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals(CouponManager.THREAD_NAME)) t.join();
        LocalServer.start();
        assertEquals("none", code.get());
    }
}
