package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /** J072: the coupon list fetches the nearby coupons from the server; a row opens its coupon. */
    @Test
    public void nearbyCouponsListAndOpen() {
        UIInfoCouponList list = Screens.open(UIInfoCouponList.class);
        ListView rows = list.findViewById(R.id.listview_coupon);
        Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        UIInfoCoupon coupon = Screens.follow(list, UIInfoCoupon.class);
        assertTrue(coupon.getTitle().length() > 0);
    }
}
