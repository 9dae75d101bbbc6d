package com.tortafen.ui.navi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tortafen.MyApplication;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineConnectionHandler;
import com.tortafen.service.EngineService;
import com.tortafen.service.EngineUpdateTimer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts the screens of the map part as the app does: the engine service bound first, as OpeningActivity binds it. */
final class Navi {
    private Navi() {
    }

    private static ServiceController<EngineService> service;

    static void bindEngine() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent intent = EngineService.createIntent(app);
        service = Robolectric.buildService(EngineService.class, intent).create();
        IBinder binder = service.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, EngineService.class), binder);
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        EngineService.bindEngineService(app, opener, new EngineConnectionHandler(opener));
        idle();
    }

    /** The service goes down and its clock stops, as when the app's process ends. */
    static void unbindEngine() {
        EngineApi.clearEngine();
        service.destroy();
        EngineUpdateTimer.cancelTimers();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get();
        idle();
        return activity;
    }

    /** The map screen as a device shows it: created, resumed and made visible, its window laid out. */
    static MapViewActivity openMap(Intent intent) {
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        idle();
        return map;
    }

    static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the main looper until the condition holds, while background work (route plans, web calls) goes on. */
    static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** A finger's press and lift on the view, for the widgets that act on the lift itself. */
    static void tap(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
