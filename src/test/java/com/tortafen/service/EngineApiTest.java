package com.tortafen.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.IBinder;
import android.os.Looper;

import com.tortafen.MyApplication;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.jni.EvvovoApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J031: the screens call the engine through EngineApi over the bound service, and convert coordinates in-process. */
@RunWith(RobolectricTestRunner.class)
public class EngineApiTest {

    @After
    public void tearDown() {
        EngineApi.clearEngine();
    }

    @Test
    public void settingsGoThroughTheBoundEngineAndAnUnboundEngineAnswersNeutrally() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent intent = EngineService.createIntent(app);
        IBinder binder = Robolectric.buildService(EngineService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, EngineService.class), binder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EngineService.bindEngineService(app, activity, new EngineConnectionHandler(activity));
        shadowOf(Looper.getMainLooper()).idle();

        EngineApi.Setting.SYS_SetVoiceLanguageType(2);
        assertEquals(2, EngineApi.Setting.SYS_GetVoiceLanguageType());

        EngineApi.clearEngine();
        assertEquals(0, EngineApi.Setting.SYS_GetVoiceLanguageType());

        Point map = EvvovoApi.convertWgs84LonLatToMap(121.5, 25.04);
        GeoPoint back = EvvovoApi.PROJ_MaptoWGS84(map.x, map.y);
        assertEquals(25.04, back.getLatitude(), 1e-5);
        assertEquals(121.5, back.getLongitude(), 1e-5);
    }
}
