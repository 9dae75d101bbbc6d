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

    /** J067: a POI's reviews are listed with their writers; its photos page through from the one tapped. */
    @Test
    public void reviewsListedAndPhotosPaged() throws Exception {
        ArrayList<Review> reviews = new ArrayList<>();
        for (String name : new String[] {"Ann", "Bo"}) {
            reviews.add(new Review(new JSONObject().put("name", name).put("photo", "").put("rating1", "4").put("rating2", "3")
                    .put("rating3", "5").put("rating4", "4").put("time", "2024-06-10").put("content", "Good")));
        }
        UIInfoPOIReview page = Screens.open(UIInfoPOIReview.class,
                UIInfoPOIReview.createIntent(RuntimeEnvironment.getApplication(), "UK10001", new ReviewAvgResult(
                        new JSONObject("{\"output_code\":1,\"output_data\":[{\"avg_cost\":\"300\"}]}")), 2, reviews));
        ListView list = page.findViewById(R.id.listView);
        assertEquals(2 + list.getHeaderViewsCount(), list.getAdapter().getCount());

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
