package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.CameraPlusResponse;
import com.tortafen.model.guide.AccidentInfo;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.model.guide.CmsMessage;
import com.tortafen.model.guide.RoadSpeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * While driving, the route's road speeds and cameras are fetched, at most once an interval unless forced; when
 * guidance stops the thread ends itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraInfoThreadTest {

    @Test
    public void routeTrafficIsFetchedOnceAnIntervalUnlessForcedAndTheThreadQuitsWhenGuidanceStops() throws Exception {
        LocalServer.start();
        // The web services know the app by its device id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BlockingQueue<HashMap<Integer, RoadSpeed>> speeds = new ArrayBlockingQueue<>(4);
        BlockingQueue<ArrayList<CameraInfo>> cameras = new ArrayBlockingQueue<>(4);
        boolean[] paused = {false};
        CameraInfoThread thread = new CameraInfoThread((Application) RuntimeEnvironment.getApplication(),
                new CameraInfoThread.CameraInfoListener() {
                    public void onCityEvent(CityEvent event) {
                    }

                    public void onCameraUrl(CameraInfo cameraInfo, CameraPlusResponse response) {
                    }

                    public void onTmcData(HashMap<Integer, RoadSpeed> roadSpeeds, ArrayList<CameraInfo> cctv,
                                          HashMap<Integer, AccidentInfo> accidents,
                                          HashMap<Integer, CmsMessage> cms, HashMap<Integer, CityEvent> events) {
                        speeds.add(roadSpeeds);
                        cameras.add(cctv);
                    }

                    public boolean shouldPause() {
                        return paused[0];
                    }

                    public int[] getRoadIds() {
                        return new int[] {100201};
                    }
                });
        thread.start();

        HashMap<Integer, RoadSpeed> got = speeds.poll(20, TimeUnit.SECONDS);
        assertTrue(got.get(100201).getSpeed() > 0);
        assertEquals(5002, cameras.poll(1, TimeUnit.SECONDS).get(0).getCameraId());

        // Within the polling interval a fetch asks nothing; the forced fetch (3) asks again.
        thread.post(2, 0);
        assertNull(speeds.poll(2, TimeUnit.SECONDS));
        thread.post(3, 0);
        assertTrue(speeds.poll(20, TimeUnit.SECONDS).containsKey(100201));

        paused[0] = true;
        thread.post(3, 0);
        thread.join(10000);
        assertTrue(thread.isFinished());
        assertTrue(speeds.isEmpty());
    }
}
