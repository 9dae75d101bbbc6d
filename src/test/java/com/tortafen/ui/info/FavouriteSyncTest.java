package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.login.AccountTest;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.FavoriteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteSyncTest {

    /** Without an account the favourites page offers the server copy, which needs a login first. */
    @Test
    public void nonMemberIsSentToLogin() {
        UIInfoFavTag favs = Screens.open(UIInfoFavTag.class, UIInfoFavTag.createStartIntent(org.robolectric.RuntimeEnvironment.getApplication()));
        View download = favs.findViewById(R.id.btn_download_fav);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        Screens.follow(favs, UILoginMain.class);
    }

    /** A member's favourite goes up with the sync and comes down again at the next login onto an empty list. */
    @Test
    public void memberFavouriteComesBackAtTheNextLogin() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AccountTest.register("0912000004", "fav1234");
        FavoriteHelper favs = FavoriteHelper.getInstance(app);
        favs.saveFavorite(new FavoriteItem("Harbour", new GeoPoint(25.1283, 121.7419), "", FavoriteHelper.TYPE_POSITION));
        boolean[] uploaded = {false};
        FavoriteHelper.syncFavoriteData(app, () -> uploaded[0] = true);
        AccountTest.waitUntil(() -> uploaded[0]);

        AccountTest.logOut();
        favs.clearAll();
        assertTrue(AccountTest.logIn("0912000004", "fav1234"));
        AccountTest.waitUntil(() -> favs.getFavoriteCount() == 1);
        assertEquals("Harbour", favs.getAllFavorites().get(0).name);
    }
}
