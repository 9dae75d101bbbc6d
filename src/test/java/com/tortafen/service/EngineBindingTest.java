package com.tortafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tortafen.MyApplication;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RoutePlanCallback;
import com.tortafen.navi.RoutePlanError;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.jni.EngineApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app binds the engine service and plans routes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class EngineBindingTest {

    @After
    public void tearDown() {
        EngineApi.clearEngine();
    }

    /** Binds the engine service as the program does; the engine calls then go through it. */
    public static MyApplication bindEngine() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent intent = EngineService.createIntent(app);
        IBinder binder = Robolectric.buildService(EngineService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, EngineService.class), binder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EngineService.bindEngineService(app, activity, new EngineConnectionHandler(activity));
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void bindingTheServiceHandsItsEngineToEngineApi() {
        assertFalse(EngineApi.hasEngineCreated());
        bindEngine();
        assertTrue(EngineApi.hasEngineCreated());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void aRouteTheEngineRefusesReachesTheCallerAsRoutePlanError() {
        MyApplication app = bindEngine();
        final RoutePlanError[] failure = new RoutePlanError[1];
        final boolean[] succeeded = new boolean[1];
        NaviEngine.routePlanWithVehicle(0, new VehicleKey(0), 0, false, new RoutePlanCallback() {
            @Override
            public void onRouteSucceeded() {
                succeeded[0] = true;
            }

            @Override
            public void onRouteFailed(RoutePlanError error) {
                failure[0] = error;
            }
        });
        assertFalse(succeeded[0]);
        assertEquals(1000, failure[0].getErrorCode());
        assertTrue(failure[0].getErrorMessage(app).endsWith("(1000)"));
    }
}
