package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.tortafen.NaviKing;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class CoordinateSearchTest {

    private static UIInfoLocation typeDegrees(String east, String north) {
        UIInfoLocation page = Screens.open(UIInfoLocation.class);
        page.switchTab("tab_wgs84deg");
        ((EditText) page.findViewById(R.id.location_search_wgs84deg_e)).setText(east);
        ((EditText) page.findViewById(R.id.location_search_wgs84deg_n)).setText(north);
        Screens.tap(page, R.id.button_search);
        return page;
    }

    /** Typed WGS84 degrees open the location page at that point. */
    @Test
    public void degreesOpenLocationPage() {
        UIInfoLocation page = typeDegrees("121.5", "25.04");
        UIInfoLocationOrGPSPhotoInfo info = Screens.follow(page, UIInfoLocationOrGPSPhotoInfo.class);
        String title = ((Button) info.findViewById(R.id.btn_view_map)).getText().toString();
        assertEquals(info.wgs84Position.toDisplayString(), title);
        assertEquals(121.5, info.wgs84Position.getLongitude(), 1e-6);
    }

    /** Points outside the island's range, and unreadable input, open nothing and say why. */
    @Test
    public void outOfRangeAndInvalidInputAreRefused() {
        UIInfoLocation page = typeDegrees("100", "10");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.data_is_not_correct_plz_check_your_input), ShadowToast.getTextOfLatestToast());
        page = typeDegrees("121.5", "30");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.gps_location_is_out_of_range), ShadowToast.getTextOfLatestToast());
    }

    /** In NaviKing's old coordinate scene: a field not typed yet opens the keyboard with nothing in it. */
    @Test
    public void oldSceneFieldOpensTheKeyboardEmpty() {
        DataDirectoryHelper.initFolderNames(RuntimeEnvironment.getApplication());
        NaviKing host = Scenes.start();
        SceneManager.setUIView(R.layout.info_location_search);
        host.findViewById(R.id.location_search_btn_longitude).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.keyboard_input, SceneManager.getCurrentViewLayoutResId());
        assertEquals("", ((EditText) host.findViewById(R.id.keyboard_edittext)).getText().toString().trim());
    }
}
