package com.tortafen.ui.info.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.UIFlightCompanySelect;
import com.tortafen.ui.info.UIFlightSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Public transport and flights, opened inside NaviKing. */
@RunWith(RobolectricTestRunner.class)
public class TransportScenesTest {

    /** Lines menu, bus, keyword, search: the routes the transit engine finds are listed, here none. */
    @Test
    public void busSearchListsTheRoutesTheTransitEngineFinds() throws Exception {
        Scenes.start();
        Scenes.show(R.layout.info_lines);
        Scenes.tapRow(R.layout.info_lines, R.id.info_lines_list, 0);
        assertEquals(R.layout.info_bus_search, SceneManager.getCurrentViewLayoutResId());

        Scenes.tap(R.layout.info_bus_search, R.id.bus_btn_keyword);
        assertEquals(R.layout.keyboard_input, SceneManager.getCurrentViewLayoutResId());
        Scenes.type("307");
        Scenes.show(R.layout.info_bus_search);
        Scenes.tap(R.layout.info_bus_search, R.id.bus_btn_search);

        assertEquals(R.layout.info_route_list, SceneManager.getCurrentViewLayoutResId());
        assertEquals(View.VISIBLE, Scenes.view(R.layout.info_route_list, R.id.label_notfound).getVisibility());
    }

    /** Lines menu, train, through its groups to the departure time: the search lists what the engine finds. */
    @Test
    public void trainSearchRunsThroughItsGroupsToTheRouteList() throws Exception {
        Scenes.start();
        Scenes.show(R.layout.info_lines);
        Scenes.tapRow(R.layout.info_lines, R.id.info_lines_list, 3);
        assertEquals(R.layout.info_train_search, SceneManager.getCurrentViewLayoutResId());

        Scenes.tap(R.layout.info_train_search, R.id.type_btn_confirm);
        assertEquals(View.VISIBLE, Scenes.view(R.layout.info_train_search, R.id.content_train_departure_time).getVisibility());
        Scenes.tapRow(R.layout.info_train_search, R.id.train_departure_time_list, 3);

        assertEquals(R.layout.info_route_list, SceneManager.getCurrentViewLayoutResId());
        assertEquals(View.VISIBLE, Scenes.view(R.layout.info_route_list, R.id.label_notfound).getVisibility());
    }

    /** The back key on the MRT stop choice goes back as the list's back button does. */
    @Test
    public void backKeyLeavesTheMrtStopChoice() throws Exception {
        NaviKing host = Scenes.start();
        Scenes.show(R.layout.info_mrt_search);
        Scenes.show(R.layout.info_mrt_select_stop);
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(R.layout.info_mrt_search, SceneManager.getCurrentViewLayoutResId());
    }

    /** An airport's arrivals, by airline, then one flight with its status from the server's clock. */
    @Test
    public void arrivalsOfAnAirportShowAFlightAndItsStatus() throws Exception {
        openArrivals();

        assertEquals(3, Scenes.rows(R.layout.info_flight_company_select, R.id.select_airline_list));
        Scenes.tapRow(R.layout.info_flight_company_select, R.id.select_airline_list, 0);
        assertEquals(R.layout.info_flight_list, SceneManager.getCurrentViewLayoutResId());
        Scenes.tapRow(R.layout.info_flight_list, R.id.flight_list, 0);

        assertEquals(R.layout.info_flight_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("CHINA AIRLINES CI 221", Scenes.text(R.layout.info_flight_info, R.id.field_flight_number));
        assertTrue(Arrays.asList("Arrived", "Landing", "On time")
                .contains(Scenes.text(R.layout.info_flight_info, R.id.field_flight_status)));
    }

    /** A flight whose status is not given yet is listed and opens with an empty status. */
    @Test
    public void flightWithoutStatusOpens() throws Exception {
        openArrivals();
        ((UIFlightCompanySelect) SceneManager.getController(R.layout.info_flight_company_select))
                .setFlightData(new String[] {"TSA,2024/06/10", "CHINA AIRLINES,CI 221,Tokyo Haneda,17:25,,2,B2,"});

        Scenes.tapRow(R.layout.info_flight_company_select, R.id.select_airline_list, 0);
        Scenes.tapRow(R.layout.info_flight_list, R.id.flight_list, 0);
        assertEquals(R.layout.info_flight_info, SceneManager.getCurrentViewLayoutResId());
        assertEquals("", Scenes.text(R.layout.info_flight_info, R.id.field_flight_status));
    }

    /** Opens the arrivals of the airport UK40001 and waits for its airlines. */
    private static void openArrivals() throws Exception {
        Scenes.start();
        ((UIFlightSearch) SceneManager.getController(R.layout.info_flight_search)).setUKCode("UK40001");
        Scenes.show(R.layout.info_flight_search);
        Scenes.tap(R.layout.info_flight_search, R.id.btn_arrivals);
        Scenes.waitFor(R.layout.info_flight_company_select);
    }
}
