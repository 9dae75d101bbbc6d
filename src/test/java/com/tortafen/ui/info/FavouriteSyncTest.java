package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.login.UILoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouriteSyncTest {

    /** J069: without an account the favourites page offers the server copy, which needs a login first. */
    @Test
    public void nonMemberIsSentToLogin() {
        UIInfoFavTag favs = Screens.open(UIInfoFavTag.class, UIInfoFavTag.createStartIntent(org.robolectric.RuntimeEnvironment.getApplication()));
        View download = favs.findViewById(R.id.btn_download_fav);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        Screens.follow(favs, UILoginMain.class);
    }
}
