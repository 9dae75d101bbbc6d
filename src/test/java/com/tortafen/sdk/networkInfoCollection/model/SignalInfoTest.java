package com.tortafen.sdk.networkInfoCollection.model;

import static org.junit.Assert.assertEquals;

import android.telephony.CellSignalStrengthLte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J168: LTE signal data is read from the platform's signal-strength text. */
@RunWith(RobolectricTestRunner.class)
public class SignalInfoTest {
    @Test
    public void readsLteSignalFromThePlatformText() {
        String text = new CellSignalStrengthLte(-60, -95, -11, 12, 9, 3).toString();

        SignalInfo info = SignalInfo.Parser.instance.parse(text);

        assertEquals(-60, info.getSignalStrength());
        assertEquals(-95, info.getRsrp());
        assertEquals(-11, info.getRsrq());
        assertEquals(12, info.getSnr());
    }
}
