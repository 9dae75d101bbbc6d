package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.tortafen.model.POIData;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a place through another app or on Facebook. */
@RunWith(RobolectricTestRunner.class)
public class PostOnNativeTest {

    /** Without the rich content the place is shared by name, phone, and its coordinates with a map link. */
    @Test
    public void placeIsSharedWithItsPhoneAndAMapLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        POIData place = new POIData();
        place.poiName = "Taipei Station";
        place.phoneNumber = "02-2371-3558";
        place.location = "一般道路";
        place.lat = 25.0478;
        place.lon = 121.517;

        PostOnNative.share(activity, PostOnNative.SHARE_POI, place, null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Taipei Station", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_poi_name) + "Taipei Station\n"
                + activity.getString(R.string.share_poi_phone) + "02-2371-3558\n"
                + activity.getString(R.string.share_poi_address) + "E 121.517, N 25.0478\n"
                + "https://maps.google.com.tw/maps?q=25.0478,121.517&hl=zh-TW&sspn=0.008637,0.016512&z=17\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A post by dialog while signed in to Facebook still opens the feed dialog. */
    @Test
    public void dialogPostWhileSignedInOpensTheFeedDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> shown = new ArrayList<String>();
        PostOnFB post = new PostOnFB("1", activity);
        post.setType(PostOnFB.SHARE_POI);
        final boolean[] signedIn = {true};
        post.facebook = new Facebook("1") {
            @Override public boolean isSessionValid() { return signedIn[0]; }
            @Override public String logout(Context c) { signedIn[0] = false; return "true"; }
            @Override public void authorize(Activity a, DialogListener l) { l.onComplete(new Bundle()); }
            @Override public void dialog(Context c, String action, Bundle params, DialogListener l) { shown.add(action); }
        };

        post.postOnWallByDialog();

        assertEquals(Arrays.asList("feed"), shown);
    }

    /** A post without its own description carries the coupon line, not a placeholder. */
    @Test
    public void postWithoutDescriptionCarriesTheCouponLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(activity.getString(R.string.coupon_download_fun), new PostOnFB("1", activity).getDescription());
    }
}
