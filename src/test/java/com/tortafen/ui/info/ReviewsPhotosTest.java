package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.model.PhotoResult.PhotoItem;
import com.tortafen.model.ReviewAvgResult;
import com.tortafen.model.ReviewsResult.Review;
import com.tortafen.model.YahooComment;
import com.tortafen.model.YahooInfo;
import com.tortafen.model.YahooPhoto;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewsPhotosTest {

    /** A POI's reviews are fetched from the server and listed; its photos page through from the one tapped. */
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

    /** In NaviKing's review scene: paging to a review given without a score shows that review. */
    @Test
    public void sceneReviewWithoutScoreIsShown() {
        NaviKing host = Scenes.start();
        UIPOIYahoo reviews = (UIPOIYahoo) SceneManager.getController(R.layout.info_poi_yahoo);
        YahooInfo total = new YahooInfo();
        total.finalScore = "80";
        reviews.setYahooInfo(total);
        ArrayList<YahooComment> comments = new ArrayList<>();
        for (String score : new String[] {"70", null}) {
            YahooComment c = new YahooComment();
            c.nick = "Amy";
            c.modt = "2024-06-10 09:00";
            c.good = "1";
            c.score = score;
            c.content = "score " + score;
            comments.add(c);
        }
        reviews.setYahooComment(comments);
        reviews.setYahooPhoto(new ArrayList<YahooPhoto>());
        SceneManager.setUIView(R.layout.info_poi_yahoo);
        Screens.idle();
        ((ViewGroup) host.findViewById(R.id.yahoo_comment_name)).getChildAt(2).performClick();
        assertEquals("score null", ((TextView) host.findViewById(R.id.yahoo_comment_content)).getText().toString());
    }
}
