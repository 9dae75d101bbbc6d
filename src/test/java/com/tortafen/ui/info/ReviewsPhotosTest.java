package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.model.PhotoResult.PhotoItem;
import com.tortafen.model.ReviewAvgResult;
import com.tortafen.model.ReviewsResult.Review;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewsPhotosTest {

    /** J067: a POI's reviews are fetched from the server and listed; its photos page through from the one tapped. */
    @Test
    public void reviewsListedAndPhotosPaged() throws Exception {
        UIInfoPOIReview page = Screens.open(UIInfoPOIReview.class, UIInfoPOIReview.createIntent(RuntimeEnvironment.getApplication(),
                "UK50001", new ReviewAvgResult(new JSONObject("{\"output_code\":1,\"output_data\":[{}]}")), 2, new ArrayList<Review>()));
        ListView list = page.findViewById(R.id.listView);
        Screens.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() == 2);
        assertEquals("Amy", ((Review) list.getItemAtPosition(list.getHeaderViewsCount())).name);

        ArrayList<PhotoItem> photos = new ArrayList<>();
        for (String user : new String[] {"Ann", "Bo", "Cy"}) {
            photos.add(new PhotoItem(new JSONObject().put("img_url_s", "").put("img_url_l", "").put("remarks", "view")
                    .put("username", user).put("time", "2024-06-10")));
        }
        Activity from = Robolectric.buildActivity(UIInfoPOIInfo.class).get();
        UIPOIPhotoViewer viewer = Screens.open(UIPOIPhotoViewer.class, UIPOIPhotoViewer.newPhotoIntent(from, photos, "UK10001", 3, 1));
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
    }
}
