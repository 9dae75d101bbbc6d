package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.api.cache.MemoryImageCache;
import com.tortafen.localserver.LocalServer;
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
import java.util.concurrent.FutureTask;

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

    /** A photo cell that the grid reuses for a place with no photo yet keeps the default picture when the earlier photo arrives. */
    @Test
    public void reusedPhotoCellKeepsDefault() throws Exception {
        String url = LocalServer.start() + "/files/photo/UK10002/1.png?size=s";
        ArrayList<PhotoItem> photos = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            photos.add(new PhotoItem(new JSONObject().put("img_url_s", i == 39 ? url : "").put("img_url_l", "").put("remarks", "")
                    .put("username", "Ann").put("time", "2024-06-10")));
        }
        Activity from = Robolectric.buildActivity(UIInfoPOIInfo.class).get();
        UiInfoPoiPhotoList page = Screens.open(UiInfoPoiPhotoList.class, UiInfoPoiPhotoList.createIntent(from, photos, null, 41));
        GridView grid = page.findViewById(R.id.gridview);
        // Cell 39 lies past the grid's first screen, so only this cell loads its photo; cell 40 has none.
        ImageView cell = (ImageView) grid.getAdapter().getView(39, null, grid);
        grid.getAdapter().getView(40, cell, grid);
        FutureTask<Void> loaded = new FutureTask<>(() -> null); // runs after the photo's load
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get();
        Screens.idle();
        Drawable shown = cell.getDrawable();
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == MemoryImageCache.get(url));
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
