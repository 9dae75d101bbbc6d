package com.tortafen.ui.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.AttractionInfo;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.TravelPlan;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.gotcha.Scenes;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.ui.info.UITripList;
import com.tortafen.ui.login.AccountTest;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.LifecycleListener;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.TripListDBAdapter;
import com.tortafen.utility.TripManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import java.util.function.BooleanSupplier;

/** Suggested trips are browsed and previewed; a trip is created with a stop, uploaded, downloaded again after a new login, previewed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TripTest.PlainTabHost.class, TripTest.PlainTabSpec.class})
public class TripTest {

    /** Robolectric's TabHost keeps tabs without their indicators; the day tabs are read from the widget. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @Before
    public void setUp() {
        LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void suggestedTripIsListedAndPreviewedByDay() throws Exception {
        UiTripMain main = Robolectric.buildActivity(UiTripMain.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        View first = grid.getChildAt(0);
        assertEquals("Taipei highlights", ((TextView) first.findViewById(R.id.trip_title)).getText().toString());

        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        UITripPreview preview = Robolectric.buildActivity(UITripPreview.class, open).setup().get();
        ListView days = preview.findViewById(R.id.listView);
        waitUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() > days.getHeaderViewsCount());
        assertEquals("Taipei highlights", ((TextView) preview.findViewById(R.id.trip_title)).getText().toString());
        assertEquals(1, days.getAdapter().getCount() - days.getHeaderViewsCount());
        View dayRow = days.getAdapter().getView(days.getHeaderViewsCount(), null, days);
        assertTrue(((TextView) dayRow.findViewById(R.id.all_poi)).getText().toString().startsWith("Taipei Main Station"));

        days.performItemClick(null, days.getHeaderViewsCount(), 0);
        UITripEachDayDetailInfo day = Robolectric.buildActivity(UITripEachDayDetailInfo.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView stops = day.findViewById(R.id.gridView);
        assertTrue(stops.getAdapter().getCount() >= 3);
    }

    /** In landscape the list header holds the trip's memo; a tap on it opens no day. */
    @Test
    @Config(qualifiers = "land")
    public void tapOnTheMemoHeaderOpensNoDay() throws Exception {
        UiTripMain main = Robolectric.buildActivity(UiTripMain.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        UITripPreview preview = Robolectric.buildActivity(UITripPreview.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView days = preview.findViewById(R.id.listView);
        waitUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() > days.getHeaderViewsCount());
        long now = SystemClock.uptimeMillis();
        days.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void memberCreatesEditsPreviewsAndDeletesATrip() throws Exception {
        AccountTest.register("0912000003", "trip123");
        UITripCreate create = Robolectric.buildActivity(UITripCreate.class,
                UITripCreate.createIntent(RuntimeEnvironment.getApplication(), new String[] {"", "", ""})).setup().get();
        ((TextView) create.findViewById(R.id.editText_trip_name)).setText("Weekend");
        create.onOptionsItemSelected(new RoboMenuItem(8388608));
        Intent editIntent = shadowOf(create).getNextStartedActivity();
        UITripAttractions edit = Robolectric.buildActivity(UITripAttractions.class, editIntent).setup().get();

        // the stop is picked on a place page opened for the trip (navi action 5), as the search hands it on
        Intent place = BasePoiInfoActivity.IntentFactory.createWgs84Intent(edit, UIMap.class, new GeoPoint(25.0478, 121.517), "Station", 0);
        place.putExtra("naviActoin", 5);
        UIMap map = Robolectric.buildActivity(UIMap.class, place).setup().get();
        map.findViewById(R.id.poi_bar_goto).performClick();
        UITripAttractions withStop = Robolectric.buildActivity(UITripAttractions.class, shadowOf(map).getNextStartedActivity()).setup().get();
        withStop.onOptionsItemSelected(new RoboMenuItem(67108864));
        waitUntil(() -> shadowOf(withStop).peekNextStartedActivity() != null);
        assertEquals(UiTripMain.class.getName(), shadowOf(withStop).getNextStartedActivity().getComponent().getClassName());

        // logging out forgets the trips here; logging in again downloads the uploaded one
        AccountTest.logOut();
        assertTrue(TripManager.TripDataStore.loadUserPlans(withStop).isEmpty());
        assertTrue(AccountTest.logIn("0912000003", "trip123"));
        ArrayList<PlanSummary> mine = TripManager.TripDataStore.loadUserPlans(withStop);
        assertEquals(1, mine.size());
        assertEquals("Weekend", mine.get(0).name);
        String planId = mine.get(0).planId;
        // the my-trips page fetches the trip's stops
        UiTripMain trips = Robolectric.buildActivity(UiTripMain.class, UiTripMain.createIntent(withStop, 1)).setup().get();
        waitUntil(() -> TripManager.loadSortedPois(trips, planId) != null);

        UITripPreview preview = Robolectric.buildActivity(UITripPreview.class, UITripPreview.createIntent(withStop, planId, 2)).setup().get();
        ListView days = preview.findViewById(R.id.listView);
        assertEquals(1, days.getAdapter().getCount() - days.getHeaderViewsCount());

        preview.findViewById(R.id.btn_add_or_edit).performClick();
        UITripCreate rename = Robolectric.buildActivity(UITripCreate.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        ((TextView) rename.findViewById(R.id.editText_trip_name)).setText("Long weekend");
        rename.onOptionsItemSelected(new RoboMenuItem(8388608));
        UITripAttractions stops = Robolectric.buildActivity(UITripAttractions.class, shadowOf(rename).getNextStartedActivity()).setup().get();
        stops.onOptionsItemSelected(new RoboMenuItem(67108864));
        waitUntil(() -> shadowOf(stops).peekNextStartedActivity() != null);
        assertEquals("Long weekend", TripManager.TripDataStore.getPlan(stops, planId).name);
        preview.onOptionsItemSelected(new RoboMenuItem(16777216));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> TripManager.TripDataStore.loadUserPlans(preview).isEmpty());
        assertTrue(TripManager.TripDataStore.loadUserPlans(preview).isEmpty());
    }

    /** The old all-trips list, left by the back key while it had no trips, lists a trip stored since. */
    @Test
    public void tripStoredAfterAnEmptyVisitIsListed() {
        storeOldTrips();
        Scenes.open(R.layout.info_trip_all_list);
        SceneManager.getController(R.layout.info_trip_all_list).onKeyPressed(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TripListDBAdapter db = new TripListDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertEntry(new TripManager.TripData("", "Weekend", "2024-06-10T10:00:00", "P1", "", "<plans/>"));
        db.close();
        Scenes.open(R.layout.info_trip_all_list);
        assertEquals(View.VISIBLE, Scenes.view(R.layout.info_trip_all_list).findViewById(R.id.list).getVisibility());
    }

    /** A stored trip not downloaded yet (no detail) is left off the old delete list; deleting from that empty list goes back to all trips. */
    @Test
    public void deletingFromAnEmptyDeleteListGoesBackToAllTrips() {
        storeOldTrips(new TripManager.TripData("", "Weekend", "2024-06-10T10:00:00", "P1", "", null));
        Scenes.open(R.layout.info_trip_delet_list);
        Scenes.click(R.layout.info_trip_delet_list, R.id.btn_delete);
        ((UIMessage) ShadowDialog.getLatestDialog()).getPositiveBtn().performClick();
        assertEquals(R.layout.info_trip_all_list, Scenes.current());
    }

    /** On the old day list a stop without coordinates is not listed, and the listed stop opens its own page. */
    @Test
    public void listedStopOfADayOpensItsOwnPage() {
        Scenes.start();
        ((UITripList) SceneManager.getController(R.layout.info_trip_list)).setTripData(new TripManager.TripData("", "Weekend",
                "2024-06-10T10:00:00", "P1", "", "<plans><plan planid=\"P1\" planname=\"Weekend\"><days day=\"1\">"
                + "<poi name=\"Somewhere\"/><poi name=\"Station\" lat=\"25047800\" lon=\"121517000\"/></days></plan></plans>"));
        Scenes.open(R.layout.info_trip_list);
        Scenes.clickItem(R.layout.info_trip_list, R.id.list, 0);
        assertEquals("Station", ((TextView) Scenes.view(R.layout.info_poi_info).findViewById(R.id.label_poi_name)).getText().toString());
    }

    /** NaviKing with its old trip scenes, the trip table holding just the given trips. */
    static void storeOldTrips(TripManager.TripData... trips) {
        TripListDBAdapter db = new TripListDBAdapter(Scenes.start()).open();
        db.removeAllEntries();
        for (TripManager.TripData trip : trips) {
            db.insertEntry(trip);
        }
        db.close();
    }

    /** A day page of a plan that is no longer stored closes instead of failing. */
    @Test
    public void dayPageOfAMissingPlanCloses() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UITripEachDayDetailInfo.class)
                .putExtra("trip_plan_id", "no-such-plan").putExtra("trip_day_count", 1);
        UITripEachDayDetailInfo day = Robolectric.buildActivity(UITripEachDayDetailInfo.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(day.isFinishing());
    }

    /** A preview of a plan stored nowhere opens the trips page once and closes. */
    @Test
    public void previewOfAMissingPlanOpensTheTripsPageOnceAndCloses() {
        UITripPreview preview = Robolectric.buildActivity(UITripPreview.class,
                UITripPreview.createIntent(Robolectric.buildActivity(Activity.class).get(), "no-such-plan", 1)).setup().get();
        assertEquals(UiTripMain.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertTrue(preview.isFinishing());
    }

    /** A shared plan's copy and the fetch of its detail both start on the main thread. */
    @Test
    public void sharedPlanCopyStartsEachStepOnTheMainThread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PlanSummary plan = new PlanSummary();
        plan.planId = "S1";
        plan.planJson = new TravelPlan().toJson();
        TripManager.TripDataStore.insertNewPlans(app, new ArrayList<>(java.util.Arrays.asList(plan)));
        int[] starts = {0, 0};
        TripManager.TripSyncTasks.fetchSharedPlan(app, "S1", new LifecycleListener() {
            public void onStart() { starts[Looper.myLooper() == Looper.getMainLooper() ? 0 : 1]++; }
            public void onPause() { }
            public void onStop() { }
        });
        waitUntil(() -> starts[0] + starts[1] == 2);
        assertEquals(2, starts[0]);
    }

    /** A saved trip file is read with each of its plan's days. */
    @Test
    public void savedTripFileIsReadWithItsDays() throws Exception {
        Files.write(new File(DataDirectoryHelper.GetNaviKingUserDataPath(true) + "tripData.data").toPath(),
                "<plans><plan planid=\"P1\" planname=\"Weekend\"><days></days><days></days></plan></plans>".getBytes("UTF-8"));
        ArrayList<TripManager.TripData> plans = com.tortafen.model.TripManager.readXML(Robolectric.buildActivity(Activity.class).get(), "");
        assertEquals(2, plans.get(0).mTripDayLists.size());
    }

    /** A stop added to a later day than the edited plan holds keeps the plan's other stops. */
    @Test
    public void stopAddedToALaterDayKeepsTheOtherStops() {
        Context app = RuntimeEnvironment.getApplication();
        NaviSettings.TripPlanState.setTripCurrentEditRawPlanDetail(app, new TravelPlan().toJson());
        TripManager.addPoiToPlan(app, "P1", new AttractionInfo("Station", 25047800, 121517000, "", "Taipei", 1, 1, "", "U1"));
        NaviSettings.TripPlanState.setTripCurrentSelectedPageIndex(app, 1);
        TripManager.addPoiToPlan(app, "P1", new AttractionInfo("Museum", 25102400, 121548500, "", "Taipei", 1, 1, "", "U2"));
        assertEquals(2, TripManager.PlanConverter.parsePlanJson(NaviSettings.TripPlanState.getTripCurrentEditRawPlanDetail(app)).pois.size());
    }

    /** The stops page opened for a stored plan without a plan id starts with one empty day. */
    @Test
    public void stopsPageWithoutAPlanIdStartsEmpty() {
        UITripAttractions edit = Robolectric.buildActivity(UITripAttractions.class,
                UITripAttractions.createIntent(RuntimeEnvironment.getApplication(), 1, new String[] {"", "", ""})).setup().get();
        assertEquals(1, ((TabHost) edit.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
    }

    /** A queued plan whose upload fails stays in the upload queue once. */
    @Test
    public void failedUploadLeavesItsPlanQueuedOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PlanSummary plan = new PlanSummary();
        plan.planId = "P404";
        plan.name = "Weekend";
        TripManager.TripDataStore.insertNewPlans(app, new ArrayList<>(java.util.Arrays.asList(plan)));
        NaviSettings.TripPlanState.setTripMemberNeedUploadPlanId(app, "P404,");
        boolean[] done = {false};
        TripManager.TripSyncTasks.syncMemberPlanData2(app, new LifecycleListener() {
            public void onStart() { }
            public void onPause() { done[0] = true; }
            public void onStop() { }
        }, new String[] {"P404"}, new String[0]);
        waitUntil(() -> done[0]);
        assertEquals("P404,", NaviSettings.TripPlanState.getTripMemberNeedUploadPlanId(app));

        // an edit of that plan that fails to upload leaves it queued once too
        done[0] = false;
        TripManager.TripSyncTasks.uploadPlanChanges(app, new LifecycleListener() {
            public void onStart() { }
            public void onPause() { }
            public void onStop() { done[0] = true; }
        }, new ArrayList<>(java.util.Arrays.asList("P404", "Weekend", "", "0", "1")), new ArrayList<>());
        waitUntil(() -> done[0]);
        assertEquals("P404,", NaviSettings.TripPlanState.getTripMemberNeedUploadPlanId(app));
    }
}
