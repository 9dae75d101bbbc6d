package com.tortafen.ui.kmpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.response.road.IconTextItem;
import com.tortafen.utility.widget.CctvImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The highway list comes from the KMPT service, a highway or urban expressway opens its junctions, a junction's camera opens its viewer and plays its stream. */
@RunWith(RobolectricTestRunner.class)
public class KmptTest {

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int firstRoad(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof IconTextItem) return i;
        }
        return -1;
    }

    @Test
    public void highwaysJunctionsAndCamera() throws Exception {
        LocalServer.start();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        UiKmptMain main = Robolectric.buildActivity(UiKmptMain.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        waitUntil(() -> firstRoad(grid.getAdapter()) >= 0);
        int road = firstRoad(grid.getAdapter());
        assertEquals("National Freeway 1", ((IconTextItem) grid.getAdapter().getItem(road)).getName());

        grid.performItemClick(null, road, 0);
        Intent junctions = shadowOf(main).getNextStartedActivity();
        UiKmptRouteList list = Robolectric.buildActivity(UiKmptRouteList.class, junctions).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1
                && "Keelung".contentEquals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtNodeName)).getText()));
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Keelung", ((TextView) first.findViewById(R.id.txtNodeName)).getText().toString());

        View camera = first.findViewById(R.id.btnShowPositiveCamera);
        assertEquals(View.VISIBLE, camera.getVisibility());
        camera.performClick();
        Intent viewerIntent = shadowOf(list).getNextStartedActivity();
        UiKmptCameraViewer viewer = Robolectric.buildActivity(UiKmptCameraViewer.class, viewerIntent).setup().get();
        TextView name = viewer.findViewById(R.id.txtCameraName);
        waitUntil(() -> name.getText().length() > 0 || viewer.isFinishing());
        assertEquals("NF1 Keelung junction", name.getText().toString());
        // the camera's frames arrive through the viewer's MJPEG decoder, scaled to 480 x 360
        CctvImageView image = viewer.findViewById(R.id.cctv_image);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 480);
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    /** An urban expressway's junctions come from the city KMPT service. */
    @Test
    public void urbanExpresswayJunctions() throws Exception {
        LocalServer.start();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Intent open = UiKmptUrbanRoadRouteList.createIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                new IconTextItem("Civic Boulevard Expressway", "", 101), 101);
        UiKmptUrbanRoadRouteList list = Robolectric.buildActivity(UiKmptUrbanRoadRouteList.class, open).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1
                && ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtNodeName)).getText().length() > 0);
        assertEquals("Keelung Rd.", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtNodeName)).getText().toString());
    }

    /** Offline, the urban road page asks for a network instead of staying blank. */
    @Test
    public void urbanRoadPageAsksForANetworkWhenOffline() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        UiKmptMain main = Robolectric.buildActivity(UiKmptMain.class).setup().get();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof KmptUrbanRoadFragment)
                assertEquals(View.VISIBLE, page.getView().findViewById(R.id.groupViewNeedNetwork).getVisibility());
        }
    }

    /** A junction list restored after its process was killed fetches its junctions again. */
    @Test
    public void junctionsReloadAfterProcessDeath() throws Exception {
        LocalServer.start();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        UiKmptRouteList list = Robolectric.buildActivity(UiKmptRouteList.class, UiKmptRouteList.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), new IconTextItem("National Freeway 1", "", 1), 1)).setup(new Bundle()).get();
        waitUntil(() -> list.sectionLocator != null);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals("Keelung", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtNodeName)).getText().toString());
    }
}
