package com.tortafen.ui.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.MyApplication;
import com.tortafen.localserver.LocalServer;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.RouteItemInfo;
import com.tortafen.model.SearchResultItem;
import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineAidl;
import com.tortafen.service.EngineUpdateTimer;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UiGPSStatus;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.struct.MAP_PICK_INFO;
import kr.co.evvovo.engine.wrap.WrapInt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The map and route screens, each opened as its caller opens it, over the engine service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MapScreensTest {

    @Before
    public void bind() {
        LocalServer.start();
        Navi.bindEngine();
    }

    @After
    public void unbind() {
        NaviEngine.getTempRoute().clear();
        Navi.unbindEngine();
        DebugHelper.FeatureFlags.flagA = DebugHelper.FeatureFlags.flagB = DebugHelper.FeatureFlags.flagG = false;
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The map opened from home shows its views; a tap where the engine picks nothing leaves it dragging and zooming,
     * its quick-mode menu turns the map north-up, and its menu button opens the navigation menu.
     */
    @Test
    public void mapQuickModeAndMenu() {
        UIHome home = Robolectric.buildActivity(UIHome.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) { }
        home.findViewById(R.id.btn_map).performClick();
        MapViewActivity map = Navi.openMap(shadowOf(home).getNextStartedActivity());
        assertTrue(map.findViewById(R.id.btn_menu).isShown());
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_UP, 100, 100);
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 160, 100);
        touch(map, MotionEvent.ACTION_UP, 160, 100);
        map.findViewById(R.id.btn_multi_function_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_zoom_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_navi_mode_map_north).performClick();
        Navi.idle();
        assertEquals(3, SettingEngine.getViewMode(map));

        map.findViewById(R.id.btn_menu).performClick();
        assertEquals(UINaviMenu.class.getName(), Navi.next(map));
    }

    /**
     * An engine that answers the named calls from the table (a function gets the call's arguments)
     * and the rest as an idle engine does (0, false or nothing), and notes each call with its first argument.
     */
    @SuppressWarnings("unchecked")
    private static List<String> engine(Map<String, Object> answers) {
        List<String> calls = new ArrayList<>();
        EngineApi.setEngine((EngineAidl) Proxy.newProxyInstance(EngineAidl.class.getClassLoader(), new Class<?>[] {EngineAidl.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    Object answer = answers.get(method.getName());
                    if (answer instanceof Function) {
                        return ((Function<Object[], Object>) answer).apply(args);
                    }
                    if (answer != null) {
                        return answer;
                    }
                    Class<?> r = method.getReturnType();
                    return r == void.class || !r.isPrimitive() ? null : Array.get(Array.newInstance(r, 1), 0);
                }));
        return calls;
    }

    private static void touch(MapViewActivity map, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A tap, or a press that moves no more than 10 px, picks the point; a drag pans; with the car centred nothing is picked. */
    @Test
    public void tapPicksDragPans() {
        Map<String, Object> answers = new HashMap<>();
        answers.put("mvGetPickOnMap", (Function<Object[], Object>) args -> {
            MAP_PICK_INFO picked = (MAP_PICK_INFO) args[3];
            picked.info_type = 1;
            picked.name = "Civic Blvd 12";
            return true;
        });
        List<String> calls = engine(answers);
        MapViewActivity map = Navi.openMap(intent(MapViewActivity.class));

        calls.clear();
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_UP, 108, 95);
        assertTrue(calls.contains("uiOnTouch 513") && calls.contains("uiOnTouch 514") && calls.contains("mvGetPickOnMap 108"));
        assertEquals("Civic Blvd 12", ((TextView) map.findViewById(R.id.item_poi_name)).getText().toString());

        calls.clear();
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 160, 100);
        touch(map, MotionEvent.ACTION_UP, 160, 100);
        assertTrue(calls.contains("uiOnTouch 512"));
        assertFalse(calls.contains("mvGetPickOnMap 160"));

        answers.put("sysIsCarToCenter", true);
        calls.clear();
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_UP, 100, 100);
        assertFalse(calls.contains("mvGetPickOnMap 100"));
    }

    /** The favourite button on a picked point saves it under a typed name, and a second tap removes it again. */
    @Test
    public void pickedPointFavouriteTogglesOff() {
        Map<String, Object> answers = new HashMap<>();
        answers.put("mvGetPickOnMap", (Function<Object[], Object>) args -> {
            ((MAP_PICK_INFO) args[3]).info_type = 1;
            return true;
        });
        engine(answers);
        NaviSettings.setSelectedCheckboxRegister(RuntimeEnvironment.getApplication(), true); // the login reminder was once declined
        FavoriteHelper favourites = FavoriteHelper.getInstance(RuntimeEnvironment.getApplication());
        favourites.clearAll();
        MapViewActivity map = Navi.openMap(intent(MapViewActivity.class));
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_UP, 100, 100);
        map.findViewById(R.id.poi_bar_add_favorite).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Corner");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Navi.idle();
        assertEquals(1, favourites.getFavoriteCount());
        map.findViewById(R.id.poi_bar_add_favorite).performClick();
        Navi.idle();
        assertEquals(0, favourites.getFavoriteCount());
    }

    /** A three-finger touch on the map, where the edition has the voice gesture, leaves the engine's clock running. */
    @Test
    public void threeFingerTouchLeavesTheClockRunning() {
        DebugHelper.FeatureFlags.flagA = DebugHelper.FeatureFlags.flagD = true; // the commerce edition (1006)
        try {
            MapViewActivity map = Navi.openMap(intent(MapViewActivity.class));
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[3];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[3];
            for (int i = 0; i < 3; i++) {
                ids[i] = new MotionEvent.PointerProperties();
                ids[i].id = i;
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = 100 + 50 * i;
                at[i].y = 300;
            }
            long t = SystemClock.uptimeMillis();
            map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    3, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            assertFalse(EngineApi.getIsTimerLock());
        } finally {
            DebugHelper.FeatureFlags.flagD = false;
        }
    }

    /** On each engine tick the map follows the guidance: route panels and road name while the car leads, the browse layer when it does not. */
    @Test
    public void guidanceFollowsTheEngineTicks() throws Exception {
        Map<String, Object> answers = new HashMap<>();
        answers.put("sysIsCarToCenter", true);
        answers.put("rgIsAble", true);
        answers.put("getCurrentRoadName", "Civic Blvd");
        engine(answers);
        MapViewActivity map = Navi.openMap(intent(MapViewActivity.class));
        map.timerListener.onUpdate();
        Navi.idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.groupTop).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.layerNavi).getVisibility());
        assertTrue(((TextView) map.findViewById(R.id.textViewCurrentRoad)).getText().toString().endsWith("Civic Blvd"));

        answers.put("sysIsCarToCenter", false);
        map.timerListener.onUpdate();
        Navi.idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.layerMove).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.layerNavi).getVisibility());
    }

    /** An underpass image from the engine with data but a width of 0 shows no board; the map goes on. */
    @Test
    public void zeroWidthUnderpassImageShowsNoBoard() throws Exception {
        Map<String, Object> answers = new HashMap<>();
        answers.put("guideUnderpassIsOkay", 1);
        answers.put("sysIsCarToCenter", true);
        answers.put("guideUnderpassGetNextImage", (Function<Object[], Object>) args -> {
            ((WrapInt) args[1]).value = 200; // the map hands these on as height, format (1: pixels) and width
            ((WrapInt) args[2]).value = 1;
            return new byte[16];
        });
        engine(answers);
        MapViewActivity map = Navi.openMap(intent(MapViewActivity.class));
        map.rotateState = 1; // 3D driver view, where the board shows
        map.timerListener.onToggle();
        Navi.idle();
        assertNull(map.views.underpassView.getDrawable());
    }

    /** The navigation menu opens the turn list, the GPS status and the destination search. */
    @Test
    public void naviMenuOpensItsPages() {
        UINaviMenu menu = Navi.open(UINaviMenu.class, intent(UINaviMenu.class));
        Navi.tap(menu.findViewById(R.id.btn_route_path));
        assertEquals(RouteListActivity.class.getName(), Navi.next(menu));
        Navi.tap(menu.findViewById(R.id.btn_gps_status));
        assertEquals(UiGPSStatus.class.getName(), Navi.next(menu));
        menu.findViewById(R.id.btn_set_dest).performClick();
        assertEquals(UIInfoMain.class.getName(), Navi.next(menu));
    }

    /** A menu button the finger is dragged off before lifting, or a disabled one, opens nothing. */
    @Test
    public void naviMenuButtonDraggedOffOrDisabledOpensNothing() {
        UINaviMenu menu = Navi.open(UINaviMenu.class, intent(UINaviMenu.class));
        View button = menu.findViewById(R.id.btn_gps_status);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 5000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 5000, 0));
        Navi.idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
        button.setEnabled(false);
        Navi.tap(button);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** With a fix the map's menu saves the car's spot under a typed name (an empty one is refused); two fixes, two rows. */
    @Test
    public void menuSavesTheCarsSpotAtEachFix() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String name : new String[] {"instance", "locationManager"}) { // a new process: no location service of an earlier test
            Field field = LocationService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        LocationService.init(app);
        NaviSettings.setSelectedCheckboxRegister(app, true); // the login reminder was once declined
        FavoriteHelper favourites = FavoriteHelper.getInstance(app);
        favourites.clearAll();
        MapViewActivity map = Navi.open(MapViewActivity.class, intent(MapViewActivity.class));
        EngineUpdateTimer.cancelTimers(); // the clock stands still: each fix stays current while the test steps on
        try {
            UINaviMenu menu = menuAtFix(map, 121.5319);
            name(menu, " ");
            assertEquals(app.getString(R.string.not_allow_input_empty_fav_name), ShadowToast.getTextOfLatestToast());
            name(menu, "Car A");
            assertTrue(menu.isFinishing());
            name(menuAtFix(map, 121.5411), "Car B");

            ListView list = Navi.open(UIInfoFav.class, intent(UIInfoFav.class)).findViewById(R.id.listView);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                SearchResultItem row = (SearchResultItem) list.getAdapter().getItem(i);
                rows.add(row.getTitle() + ": " + row.getSubtitle());
            }
            assertEquals(List.of("Car B: E 121.541100, N 25.047800", "Car A: E 121.531900, N 25.047800"), rows);
        } finally {
            favourites.clearAll();
            evvovo_api.SYS_SetCarPos(0, 0); // the engine of the next test has no car placed
            evvovo_api.SYS_SetCarPos_ForSearch(0, 0);
        }
    }

    private static UINaviMenu menuAtFix(MapViewActivity map, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(lon);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the GPS listener takes a fix a second
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        Navi.waitFor(() -> LocationService.getLastLocation() != null && LocationService.getLastLocation().getLongitude() == lon);
        map.findViewById(R.id.btn_menu).performClick();
        return Navi.open(UINaviMenu.class, shadowOf(map).getNextStartedActivity());
    }

    private static void name(UINaviMenu menu, String typed) {
        Navi.tap(menu.findViewById(R.id.btn_addFav));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(typed);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Navi.idle();
    }

    /** Starting the chosen route asks for GPS first; with GPS on, the map opens to guide. */
    @Test
    public void routeStartNeedsGps() {
        RouteActivity route = Navi.open(RouteActivity.class, RouteActivity.createIntent(
                Robolectric.buildActivity(Activity.class).get(), false));
        route.findViewById(R.id.buttonStart).performClick();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(route.getString(R.string.gps_not_open_desc), shadowOf(gps).getMessage().toString());
        assertNull(Navi.next(route));

        Settings.System.putString(route.getContentResolver(), "location_providers_allowed", "network,gps");
        route.findViewById(R.id.buttonStart).performClick();
        assertEquals(MapViewActivity.class.getName(), Navi.next(route));
    }

    /** A demo drive takes the picked destination; swapping makes it the start; planning from the car's place runs through the engine to its refusal. */
    @Test
    public void simulatedRouteSetup() {
        UISetSimulate setup = Navi.open(UISetSimulate.class, intent(UISetSimulate.class));
        setup.findViewById(R.id.btn_set_dest).performClick();
        assertEquals(UIInfoMain.class.getName(), Navi.next(setup));

        UISetSimulate picked = Navi.open(UISetSimulate.class, UISetSimulate.createIntent(setup,
                new TargetPoint(new GeoPoint(25.0478, 121.5170), "Station")));
        assertEquals("Station", ((Button) picked.findViewById(R.id.btn_set_dest)).getText().toString());
        picked.findViewById(R.id.btn_exchange).performClick();
        assertEquals("Station", ((Button) picked.findViewById(R.id.btn_set_start)).getText().toString());
        assertEquals("Station", NaviEngine.getTempRoute().getStart().getName());

        picked.findViewById(R.id.btn_exchange).performClick();
        shadowOf(picked).clickMenuItem(32768);
        AlertDialog planning = ShadowAlertDialog.getLatestAlertDialog();
        Navi.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return !planning.isShowing() && d != planning && String.valueOf(shadowOf(d).getTitle()).endsWith("(1000)");
        });
        assertEquals("Station", NaviEngine.getTempRoute().getDest().getName());
    }

    /** A step of the turn list shows on its map; avoiding its road replans, and the engine's refusal leads back. */
    @Test
    public void avoidTheStepsRoadAndReplan() {
        RouteItemInfo step = new RouteItemInfo();
        step.setNextRoadName("Civic Blvd");
        step.setRoadId(100301);
        Intent open = UIRouteListMapActivity.newRouteIntent(RuntimeEnvironment.getApplication(), step,
                RouteActivity.class.getName(), false, "1.2 km");
        UIRouteListMapActivity map = Navi.open(UIRouteListMapActivity.class, open);
        assertEquals("Civic Blvd", ((TextView) map.findViewById(R.id.textViewGuideCurrentRoad)).getText().toString());
        // a layout pass: the guide panel sizes itself for the map, and the screen measures with it
        map.findViewById(R.id.groupTop).getViewTreeObserver().dispatchOnGlobalLayout();
        int side = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        map.findViewById(android.R.id.content).measure(side, side);

        map.findViewById(R.id.btnAvoid).performClick();
        Navi.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && String.valueOf(shadowOf(d).getTitle()).endsWith("(1000)");
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Navi.idle();
        assertEquals(RouteActivity.class.getName(), Navi.next(map));
    }

    /** The free edition passes the gate to the map; without a network the gate sends the user home. */
    @Test
    public void navigationPermissionGate() {
        DebugHelper.FeatureFlags.flagA = DebugHelper.FeatureFlags.flagB = true;
        Intent gate = UIVerifyNaviPermission.createIntent(RuntimeEnvironment.getApplication(), UIVerifyNaviPermission.class, false, 0);
        UIVerifyNaviPermission passed = Navi.open(UIVerifyNaviPermission.class, gate);
        assertEquals(MapViewActivity.class.getName(), Navi.next(passed));

        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        UIVerifyNaviPermission offline = Navi.open(UIVerifyNaviPermission.class, gate);
        assertNull(Navi.next(offline));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Navi.idle();
        assertEquals(UIHome.class.getName(), Navi.next(offline));
    }

    /** A registration edition asks the service first; refused, the gate opens no map and leads home. */
    @Test
    public void registrationEditionRefusedGoesHome() {
        DebugHelper.FeatureFlags.flagA = DebugHelper.FeatureFlags.flagG = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        UIVerifyNaviPermission gate = Navi.open(UIVerifyNaviPermission.class, UIVerifyNaviPermission.createIntent(
                RuntimeEnvironment.getApplication(), UIVerifyNaviPermission.class, false, 0));
        String refused = gate.getString(R.string.dlg_msg_n5_connect_fail);
        Navi.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && refused.contentEquals(shadowOf(d).getMessage());
        });
        assertNull(Navi.next(gate));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Navi.idle();
        assertEquals(UIHome.class.getName(), Navi.next(gate));
    }
}
