package com.tortafen.sdk.networkInfoCollection.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import com.tortafen.sdk.networkInfoCollection.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.Collections;

/** The LTE signal of the serving cell is read from the platform's signal-strength text. */
@RunWith(RobolectricTestRunner.class)
public class SignalInfoTest {
    @Test
    public void readsLteSignalOfTheServingCell() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        CellInfo cell = CellInfoLteBuilder.newBuilder()
                .setCellSignalStrength(new CellSignalStrengthLte(-60, -95, -11, 12, 9, 3)).build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Collections.singletonList(cell));

        SignalInfo info = NetworkUtils.getLteSignalStrength(app);

        assertEquals(-60, info.getSignalStrength());
        assertEquals(-95, info.getRsrp());
        assertEquals(-11, info.getRsrq());
        assertEquals(12, info.getSnr());
    }
}
