package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.service.EngineAidl;
import com.tortafen.ui.UIMap;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapSurfaceTest {

    @After
    public void unbind() {
        EngineApi.clearEngine();
    }

    /** An engine that notes the map calls it gets and answers with plain defaults. */
    private static List<String> recordingEngine() {
        List<String> calls = new ArrayList<>();
        EngineApi.setEngine((EngineAidl) Proxy.newProxyInstance(EngineAidl.class.getClassLoader(), new Class<?>[] {EngineAidl.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("mv3dOnMouse")) {
                        calls.add(method.getName() + " " + args[0] + "," + args[1]);
                    }
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? false : r == void.class || !r.isPrimitive() ? null
                            : r == float.class ? 0f : r == double.class ? 0d : r == long.class ? 0L : r == short.class ? (short) 0
                            : r == byte.class ? (byte) 0 : r == char.class ? (char) 0 : (Object) 0;
                }));
        return calls;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger dragged on the map surface is handed to the engine as press and moves. */
    @Test
    public void dragReachesEngine() {
        List<String> calls = recordingEngine();
        UIMap map = Screens.open(UIMap.class, BasePoiInfoActivity.IntentFactory.createWgs84Intent(
                Robolectric.buildActivity(UIInfoLocation.class).get(), UIMap.class, new GeoPoint(25.0, 121.5), "P", 0));
        View surface = map.findViewById(R.id.map_view);
        touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
        touch(surface, MotionEvent.ACTION_MOVE, 140, 120);
        touch(surface, MotionEvent.ACTION_UP, 140, 120);
        assertEquals(List.of("mv3dOnMouseDown 100,100", "mv3dOnMouseMove 140,120"), calls);
    }
}
