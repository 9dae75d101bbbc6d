package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.Menu;

import com.tortafen.service.SoundHelper;
import com.tortafen.utility.realtime.GasStationsRealTimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/** A screen's action bar holds the items of its mode, the volume keys set the guidance volume, Up leaves every screen but home. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void menuOfTheModeVolumeKeysAndUp() {
        GasStationsRealTimeManager.getInstance().reset(); // as a new search does
        ArrayList<NDB_RESULT> found = new ArrayList<>();
        NDB_RESULT station = new NDB_RESULT();
        station.name1 = "Station";
        station.name2 = "";
        found.add(station);
        UIGasStationMap map = Robolectric.buildActivity(UIGasStationMap.class,
                new Intent(RuntimeEnvironment.getApplication(), UIGasStationMap.class).putExtra("dbKindResultList", found)).setup().get();

        Menu menu = new RoboMenu(map);
        map.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(516));
        assertNotNull(menu.findItem(512));

        AudioManager audio = (AudioManager) map.getSystemService(Context.AUDIO_SERVICE);
        int stream = SoundHelper.VolumeHelper.getStreamType();
        audio.setStreamVolume(stream, 3, 0);
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, audio.getStreamVolume(stream));

        shadowOf(map).clickMenuItem(android.R.id.home);
        assertTrue(map.isFinishing());
        UIHome home = Robolectric.buildActivity(UIHome.class).setup().get();
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertFalse(home.isFinishing());
    }
}
