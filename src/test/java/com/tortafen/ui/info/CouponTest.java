package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tortafen.model.TargetPoint;
import com.tortafen.navi.NaviEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /** The coupon list fetches the nearby coupons from the server; a row opens its coupon. */
    @Test
    public void nearbyCouponsListAndOpen() {
        UIInfoCouponList list = Screens.open(UIInfoCouponList.class);
        ListView rows = list.findViewById(R.id.listview_coupon);
        Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        UIInfoCoupon coupon = Screens.follow(list, UIInfoCoupon.class);
        assertTrue(coupon.getTitle().length() > 0);
    }

    /** The first nearby coupon's shop page, as the user opens it from the coupon list. */
    private static UIInfoPOIInfo openShopPage() {
        UIInfoCouponList list = Screens.open(UIInfoCouponList.class);
        ListView rows = list.findViewById(R.id.listview_coupon);
        Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        UIInfoCoupon coupon = Screens.follow(list, UIInfoCoupon.class);
        Screens.waitUntil(() -> coupon.findViewById(R.id.item_poi_layout) != null);
        Screens.tap(coupon, R.id.item_poi_layout);
        return Screens.follow(coupon, UIInfoPOIInfo.class);
    }

    /** A coupon's shop opens its page, which shows the server's detail, photos and reviews of the shop, and its phone. */
    @Test
    public void couponShopPageShowsTheServersDetail() {
        UIInfoPOIInfo shop = openShopPage();
        Button reviews = shop.findViewById(R.id.btn_review);
        Button photos = shop.findViewById(R.id.btn_pic);
        Screens.waitUntil(() -> reviews.getText().toString().startsWith(shop.getString(R.string.comment_prefix)));
        assertTrue(reviews.getText().toString().matches("\\D*[12]\\D*"));
        assertTrue(photos.getText().toString().matches(shop.getString(R.string.picture_prefix) + "[12]\\D*"));
        Button phone = shop.findViewById(R.id.poi_phone_number);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertTrue(phone.getText().toString().matches("02-\\d{4}-\\d{4}"));
    }

    /** "go" on the shop page of a coupon that no local search finds goes to the coupon's own place. */
    @Test
    public void couponShopPageGoesToTheCouponsPlace() {
        UIInfoPOIInfo shop = openShopPage();
        NaviEngine.getMainRoute().clear();
        try {
            Screens.tap(shop, R.id.poi_bar_goto);
            TargetPoint dest = NaviEngine.getMainRoute().getDest();
            assertEquals(shop.coupon.getFullAddress(), dest.getName());
            assertEquals(shop.coupon.getLocation().getLatitude(), dest.toWgs84().getLatitude(), 1e-4);
        } finally {
            NaviEngine.getMainRoute().clear();
        }
    }
}
