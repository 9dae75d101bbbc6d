package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.tortafen.model.GeoPoint;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static void addFavourite(String typed, double lon) {
        // The user once ticked "don't ask again" on the login reminder.
        NaviSettings.setSelectedCheckboxRegister(RuntimeEnvironment.getApplication(), true);
        Activity from = Robolectric.buildActivity(UIInfoLocation.class).get();
        UIInfoLocationOrGPSPhotoInfo page = Screens.open(UIInfoLocationOrGPSPhotoInfo.class,
                BasePoiInfoActivity.IntentFactory.createWgs84Intent(from, UIInfoLocationOrGPSPhotoInfo.class, new GeoPoint(25.0, lon), "P", 0));
        Screens.tap(page, R.id.poi_bar_add_favorite);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        name.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** An empty name is refused; a place saved under a typed name is listed first and opens from there. */
    @Test
    public void savedPlaceIsListedAndOpens() {
        addFavourite("  ", 121.3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_allow_input_empty_fav_name),
                ShadowToast.getTextOfLatestToast());
        addFavourite("Grandma", 121.3);
        UIInfoFav favs = Screens.open(UIInfoFav.class);
        ListView list = favs.findViewById(R.id.listView);
        assertEquals("Grandma", ((SearchResultItem) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(null, 0, 0);
        UIInfoFavSimpleInfo page = Screens.follow(favs, UIInfoFavSimpleInfo.class);
        assertEquals(121.3, page.wgs84Position.getLongitude(), 1e-6);
    }

    /** In the manager a long press marks a row, and the delete button deletes the marked favourite only. */
    @Test
    public void managerDeletesTheMarkedFavourite() {
        FavoriteHelper favourites = FavoriteHelper.getInstance(RuntimeEnvironment.getApplication());
        favourites.clearAll();
        addFavourite("Grandma", 121.3);
        addFavourite("Dentist", 121.4);
        UIInfoFav favs = Screens.open(UIInfoFav.class);
        shadowOf(favs).clickMenuItem(257);
        UIInfoFavManager manager = Screens.follow(favs, UIInfoFavManager.class);
        ListView list = manager.findViewById(R.id.listView);
        String marked = ((SearchResultItem) list.getAdapter().getItem(0)).getTitle();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(manager).clickMenuItem(0x10000000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertNotEquals(marked, ((SearchResultItem) list.getAdapter().getItem(0)).getTitle());
        favourites.clearAll();
    }

    /** A tap on the header row of the favourites list opens nothing. */
    @Test
    public void headerRowTapOpensNothing() {
        addFavourite("Office", 121.6);
        UIInfoFavTag favs = Screens.open(UIInfoFavTag.class, UIInfoFavTag.createStartIntent(RuntimeEnvironment.getApplication()));
        ListView list = favs.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(favs).getNextStartedActivity());
        FavoriteHelper.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    /** Renaming one tag of a favourite keeps its other tag's name, spaces and all. */
    @Test
    public void renamedTagKeepsTheOtherTagName() {
        FavoriteHelper favourites = FavoriteHelper.getInstance(RuntimeEnvironment.getApplication());
        favourites.clearAll();
        addFavourite("Grandma", 121.3);
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(String.valueOf(favourites.getAllFavorites().get(0).rank)));
        long family = favourites.addTagWithIds("Family", ids);
        favourites.addTagWithIds("Road trip", ids);
        UIInfoFavTagManager manager = Screens.open(UIInfoFavTagManager.class,
                UIInfoFavTagManager.createIntent(RuntimeEnvironment.getApplication(), family, "Family", ids));
        ListView list = manager.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.linearlayout_top).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Relatives");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("Relatives", "Road trip"), favourites.getFavorite(Long.parseLong(ids.get(0))).getTags());
        favourites.clearAll();
    }
}
