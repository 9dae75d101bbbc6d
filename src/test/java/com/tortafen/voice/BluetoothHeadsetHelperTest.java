package com.tortafen.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.view.View;

import com.tortafen.n5.ui.vr.UIVoiceIntro;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;
import com.tortafen.utility.DebugHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

/** The home hub looks for a Bluetooth headset, and the voice screens keep their headset tip while one is connected. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHeadsetHelperTest {

    private static int tipOfAVoiceScreen() {
        return Robolectric.buildActivity(UIVoiceIntro.class).setup().get().findViewById(R.id.text_bluetooth_tip).getVisibility();
    }

    @Test
    public void connectedHeadsetIsDetected() throws Exception {
        // A new process has not asked for the headset profile yet.
        Field adapterField = BluetoothHeadsetHelper.class.getDeclaredField("adapter");
        adapterField.setAccessible(true);
        adapterField.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).addConnectedDevice(device);

        // The carrier edition, which comes with voice control.
        DebugHelper.FeatureFlags.flagA = true;
        DebugHelper.FeatureFlags.flagF = true;
        try {
            Robolectric.buildActivity(UIHome.class).setup();
            assertEquals(View.VISIBLE, tipOfAVoiceScreen());
            shadowOf(headset).removeDevice(device);
            assertEquals(View.GONE, tipOfAVoiceScreen());
        } finally {
            DebugHelper.FeatureFlags.flagA = false;
            DebugHelper.FeatureFlags.flagF = false;
        }
    }
}
