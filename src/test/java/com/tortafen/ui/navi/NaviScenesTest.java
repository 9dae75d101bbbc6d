package com.tortafen.ui.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.localserver.LocalServer;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The old navigation scenes inside NaviKing, each opened by its caller. */
@RunWith(RobolectricTestRunner.class)
public class NaviScenesTest {
    @Before
    public void startHost() {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DataDirectoryHelper.initFolderNames(app);
        // the device's header for the info service, as a trial device has it
        AuthManager.SettingHeader(app, AuthManager.GetHardwareId(app), AuthManager.HEADER_DEMO);
        Robolectric.buildActivity(NaviKing.class).setup();
        Navi.idle();
    }

    /** The host stays up: its pause posts to the GPS thread, which the GPS wait dialog's message ends on SDK 35. */
    @After
    public void stopHost() {
        SceneManager.setCurrentViewLayoutResId(-1);
    }

    private static View scene(int layout) {
        return SceneManager.getView(layout);
    }

    private static void click(int layout, int id) {
        scene(layout).findViewById(id).performClick();
        Navi.idle();
    }

    private static Position place(String name, double lat, double lon) {
        Position p = new Position();
        p.pointID = NaviKing.pathManager.GetNewUserPOIID(lat, lon);
        p.nameID = NaviKing.pathManager.GetNewUserPOINameID(name);
        return p;
    }

    /** The trip plan moves a waypoint down; cancel puts the old order back. */
    @Test
    public void tripPlanReordersAndCancelRestores() {
        TargetManager targets = NaviKing.targetManager;
        Position first = place("A", 25.03, 121.56);
        Position second = place("B", 25.05, 121.52);
        targets.AddDest(first, false);
        targets.AddDest(second, false);
        SceneManager.setUIView(R.layout.navi_main_dialog);
        SceneManager.setUIView(R.layout.navi_trip_plan_dialog);
        Navi.idle();

        click(R.layout.navi_trip_plan_dialog, R.id.navi_btn_down);
        assertEquals(second.pointID, targets.DestData(0).pointID);
        click(R.layout.navi_trip_plan_dialog, R.id.btn_cancel);
        assertEquals(first.pointID, targets.DestData(0).pointID);
        assertEquals(R.layout.navi_main_dialog, SceneManager.getCurrentViewLayoutResId());
    }

    /** "sort" orders the waypoints by their distance from the car, nearest first; confirm keeps the new order. */
    @Test
    public void tripPlanSortsByDistanceFromTheCar() {
        TargetManager targets = NaviKing.targetManager;
        Position far = place("Far", 24.15, 120.67);
        Position near = place("Near", 25.05, 121.52);
        targets.AddDest(far, false);
        targets.AddDest(near, false);
        LocationEngine.currPos.Lat = 25.04;
        LocationEngine.currPos.Lon = 121.51;
        SceneManager.setUIView(R.layout.navi_trip_plan_dialog);
        Navi.idle();

        click(R.layout.navi_trip_plan_dialog, R.id.navi_btn_sort);
        assertEquals(near.pointID, targets.DestData(0).pointID);
        assertEquals(far.pointID, targets.DestData(1).pointID);
        click(R.layout.navi_trip_plan_dialog, R.id.btn_confirm);
        assertEquals(near.pointID, targets.DestData(0).pointID);
    }

    /** A waypoint less than a metre from the car shows as 0.00 km. */
    @Test
    public void tripPlanShowsAWaypointAtTheCarAsZero() {
        NaviKing.targetManager.AddDest(place("Here", 25.04, 121.51), false);
        LocationEngine.currPos.Lat = 25.04;
        LocationEngine.currPos.Lon = 121.510004;
        SceneManager.setUIView(R.layout.navi_trip_plan_dialog);
        Navi.idle();

        ListBox box = (ListBox) scene(R.layout.navi_trip_plan_dialog).findViewById(R.id.destination_list);
        ListView list = (ListView) box.getChildAt(box.getChildCount() - 1);
        assertEquals("0.00", ((ListItem) list.getAdapter().getItem(0)).getTextDist());
    }

    /** A second destination opens the destination options; "midpoint" puts it before the first. */
    @Test
    public void secondDestinationOffersOptions() {
        NaviKing.targetManager.AddDest(place("Office", 25.03, 121.56), false);
        NaviKing.naviManager.GoNaviPrepare(25.05, 121.52, "Station", 0);
        Navi.idle();
        assertEquals(R.layout.navi_dest_option_dialog, SceneManager.getCurrentViewLayoutResId());

        click(R.layout.navi_dest_option_dialog, R.id.navi_btn_midpoint);
        assertEquals(2, NaviKing.targetManager.GetDestCount());
        assertEquals("Station", NaviKing.pathManager.GetPointName(NaviKing.targetManager.DestData(0).nameID));
    }

    /** A destination is routed by the engine; its refusal reaches the code's failure message, which leads back to the main scene with an empty trip plan; the next destination plans from the fix. */
    @Test
    public void routingResultReachesTheUser() {
        LocationEngine.currPos.Lat = 25.04;
        LocationEngine.currPos.Lon = 121.51;
        LocationEngine.currPos.PosType = 1;
        LocationEngine.currPos.Updatetime = System.currentTimeMillis();
        try {
            NaviKing.naviManager.GoNaviPrepare(25.05, 121.52, "Station", 0);
            UIMessage failed = routingFailed(null);
            failed.getNegativeBtn().performClick();
            Navi.idle();
            assertEquals(R.layout.navi_main_dialog, SceneManager.getCurrentViewLayoutResId());

            SceneManager.setUIView(R.layout.navi_trip_plan_dialog);
            Navi.idle();
            View plan = scene(R.layout.navi_trip_plan_dialog);
            TextView start = (TextView) plan.findViewById(R.id.navi_trip_start_poi).findViewById(R.id.layout_text1);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.navi_no_start_set), start.getText().toString());
            assertTrue(((CompositeButton) plan.findViewById(R.id.navi_btn_delete)).isDisabled());

            NaviKing.naviManager.GoNaviPrepare(24.14, 120.68, "Taichung Park", 0);
            routingFailed(failed);
        } finally {
            LocationEngine.currPos.PosType = 0;
            LocationEngine.currPos.Updatetime = 0;
        }
    }

    /** The routing-failed message shown after the given dialog. */
    private static UIMessage routingFailed(Dialog before) {
        Navi.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof UIMessage
                && ShadowDialog.getLatestDialog().isShowing());
        UIMessage failed = (UIMessage) ShadowDialog.getLatestDialog();
        String fail = RuntimeEnvironment.getApplication().getString(R.string.navi_routing_fail);
        assertEquals(fail, ((TextView) failed.findViewById(R.id.msg_body_title)).getText().toString());
        return failed;
    }

    /** A scene's search button opens the search hub, an Activity now. */
    @Test
    public void searchButtonOpensTheSearchHub() {
        SceneManager.setUIView(R.layout.navi_set_dest_dialog);
        Navi.idle();
        click(R.layout.navi_set_dest_dialog, R.id.navi_btn_search);
        Intent next = shadowOf(NaviKing.getInstance()).getNextStartedActivity();
        assertEquals(UIInfoMain.class.getName(), next.getComponent().getClassName());
    }

    /** With only an old fix the GPS wait dialog offers the last location, which then becomes the start. */
    @Test
    public void waitForGpsOrUseLastLocation() {
        LocationEngine.currPos.Lat = 25.04;
        LocationEngine.currPos.Lon = 121.51;
        LocationEngine.currPos.Updatetime = System.currentTimeMillis() - 120000;
        NaviKing.naviManager.GoNaviPrepare(25.05, 121.52, "Station", 0);
        Navi.idle();
        assertTrue(NaviKing.gpsSearchDialog.isShowing());
        assertFalse(NaviKing.targetManager.StartAvailable());

        View useLast = NaviKing.gpsSearchDialog.findViewById(R.id.btn_use_last_location);
        assertEquals(View.VISIBLE, useLast.getVisibility());
        useLast.performClick();
        Navi.idle();
        assertEquals(NaviManager.LAST_POSITION, NaviKing.naviManager.g_StartType);
        assertFalse(NaviKing.gpsSearchDialog.isShowing());
    }

    /** From the navigation menu, the sights and events along the route; without a route both are empty. */
    @Test
    public void alongTheRouteFromTheMenu() {
        SceneManager.setUIView(R.layout.navi_menu);
        Navi.idle();
        GridView grid = (GridView) scene(R.layout.navi_menu).findViewById(R.id.gridview);
        grid.getAdapter().getView(7, null, grid).performClick();
        Navi.waitFor(() -> SceneManager.getCurrentViewLayoutResId() == R.layout.navi_cms_list);
        assertEquals(View.GONE, scene(R.layout.navi_cms_list).findViewById(R.id.cms_list).getVisibility());

        SceneManager.setUIView(R.layout.navi_route_poi_dialog);
        Navi.idle();
        assertEquals(View.VISIBLE, scene(R.layout.navi_route_poi_dialog).findViewById(R.id.label_sights_empty).getVisibility());
    }

    /** Old guidance: the engine's drawing info (message 10000) reaches the guidance paint, which then draws its overlay over the map frame. */
    @Test
    public void guidanceOverlayFollowsTheEnginesDrawInfo() {
        NaviManager navi = NaviKing.naviManager;
        navi.g_NaviType = 1;
        navi.GoRoutingGuide();
        SceneManager.setUIView(R.layout.navi_main_dialog);
        Navi.idle();

        StrDrawInfo info = new StrDrawInfo(new int[0]);
        info.DrawMapInfo = info.new StrDrawMapInfo();
        info.DrawMapInfo.wsRoadName = "Civic Blvd";
        info.DrawMapInfo.KWCityID = "63000";
        info.DrawMapInfo.nNowSpeed = 48;
        info.DrawNaviInfo = info.new StrDrawNaviInfo();
        StrDrawInfo.StrShowNextRoadInfo next = info.new StrShowNextRoadInfo();
        next.wsRoadName = "Harbour Rd";
        next.nDistance = 350;
        info.DrawNaviInfo.ShowNextRoadData = next;
        info.DrawNaviInfo.ShowNextRoadList1 = next;
        info.DrawNaviInfo.ShowNextRoadList2 = info.new StrShowNextRoadInfo();
        info.DrawNaviInfo.ShowNextRoadList3 = info.new StrShowNextRoadInfo();
        info.DrawNaviInfo.lNextRoadCount = 1;
        info.DrawNaviInfo.nDisToTarget = 4200;
        info.DrawMapInfo.nSpeedLimit = 40;
        NaviKing.GetNaviHandler().obtainMessage(10000, info).sendToTarget();
        Navi.idle();
        assertEquals("Civic Blvd", navi.g_pCarNaviPaint.m_strNowRoad);
        assertEquals(48, NaviPaint.GetCurrentSpeed());
        assertEquals(40, NaviPaint.GetSpeedLimit());

        // the map view's frame step: the overlay is drawn over the engine's off-screen frame
        NaviPaint.m_bmOffScreen = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
        navi.g_pCarNaviPaint.AddEvent();
    }

    /** The map's largest size leaves the screen's view size as it was. */
    @Test
    @Config(qualifiers = "w1200dp-h700dp-land")
    public void maxMapSizeKeepsTheViewSize() {
        View frame = NaviKing.getInstance().findViewById(R.id.top_framelayout);
        NaviKingUtils.Screen.GetMaxMapSize();
        assertEquals(frame.getHeight(), NaviKingUtils.Screen.GetViewSize().y);
    }

    /** Each next road the engine sends fills the list of its index alone: the second fills list 2. */
    @Test
    public void nextRoadFillsTheListOfItsIndex() {
        StrDrawInfo first = new StrDrawInfo((short) 1, (short) 0, "Civic Blvd", 120, 1);
        StrDrawInfo second = new StrDrawInfo((short) 2, (short) 0, "Harbour Rd", 350, 2);
        assertNull(first.DrawNaviInfo.ShowNextRoadList2.wsRoadName);
        assertEquals("Harbour Rd", second.DrawNaviInfo.ShowNextRoadList2.wsRoadName);
        assertNull(second.DrawNaviInfo.ShowNextRoadList3.wsRoadName);
    }
}
