package com.tortafen.ui.info.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.UIHighwayCostSelectList;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Highway tolls and roadside help by SMS, opened inside NaviKing. */
@RunWith(RobolectricTestRunner.class)
public class RoadScenesTest {

    private static void pickInterchange(int row) throws Exception {
        Scenes.waitFor(R.layout.info_highway_cost_select_list);
        Scenes.tapRow(R.layout.info_highway_cost_select_list, R.id.highway_cost_select_list, 0);
        Scenes.tap(R.layout.info_highway_cost_direction_select, R.id.btn_direction_1);
        Scenes.waitFor(R.layout.info_highway_cost_select_list_ic);
        Scenes.tapRow(R.layout.info_highway_cost_select_list_ic, R.id.highway_cost_select_list_ic, row);
    }

    /** Two interchanges of a freeway, a small car with an e-tag: the server's fee is shown. */
    @Test
    public void tollBetweenTwoInterchangesIsShown() throws Exception {
        NaviKing host = Scenes.start();
        SettingsManager.setIsinstalledETag(host, true);
        Scenes.show(R.layout.info_highway_cost_main);

        Scenes.tap(R.layout.info_highway_cost_main, R.id.selectStart);
        pickInterchange(0);
        Scenes.tap(R.layout.info_highway_cost_main, R.id.selectDestination);
        pickInterchange(5);
        assertEquals(R.layout.info_highway_cost_main, SceneManager.getCurrentViewLayoutResId());
        Scenes.tap(R.layout.info_highway_cost_main, R.id.btn_query);
        Scenes.waitFor(R.layout.info_highway_cost_result);

        // northbound National Freeway 1, Taichung to Taipei: 155 km, 20 free, NT$1.2 a km
        assertEquals("162 元", Scenes.text(R.layout.info_highway_cost_result, R.id.cheaper_spend_cost));
    }

    /** A road that comes without its directions still opens the direction choice. */
    @Test
    public void roadWithoutDirectionsOpensTheDirectionChoice() throws Exception {
        Scenes.start();
        UIHighwayCostSelectList roads = (UIHighwayCostSelectList) SceneManager.getController(R.layout.info_highway_cost_select_list);
        roads.setHighwayData(new JSONArray("[{\"name\": \"National Freeway 5\", \"road_Id\": 5}]"), new JSONArray());
        roads.needRefresh();
        Scenes.show(R.layout.info_highway_cost_select_list);
        Scenes.tapRow(R.layout.info_highway_cost_select_list, R.id.highway_cost_select_list, 0);
        assertEquals(R.layout.info_highway_cost_direction_select, SceneManager.getCurrentViewLayoutResId());
    }

    /** Plate number and kind of help go by GeoSMS from the current position. */
    @Test
    public void roadsideHelpIsAskedByGeoSms() throws Exception {
        NaviKing host = Scenes.start();
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Scenes.show(R.layout.info_road_assist);

        Scenes.tap(R.layout.info_road_assist, R.id.btn_next_step);
        Scenes.tap(R.layout.info_road_assist, R.id.road_assist_plate_number_btn_input);
        Scenes.type("abc-1234");
        Scenes.show(R.layout.info_road_assist);
        ((CheckBox) Scenes.view(R.layout.info_road_assist, R.id.checkbox_road_assist_towing)).setChecked(true, true);
        Scenes.tap(R.layout.info_road_assist, R.id.btn_send);

        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(sms, sms.startsWith("http://g.ed8.tw/?q=") && sms.contains(",ABC1234,"));
    }
}
