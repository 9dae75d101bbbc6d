package com.tortafen.service;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.jni.EvvovoApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens call the engine through EngineApi over the bound service, and convert coordinates in-process. */
@RunWith(RobolectricTestRunner.class)
public class EngineApiTest {

    @After
    public void tearDown() {
        EngineApi.clearEngine();
    }

    @Test
    public void settingsGoThroughTheBoundEngineAndAnUnboundEngineAnswersNeutrally() {
        EngineBindingTest.bindEngine();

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
