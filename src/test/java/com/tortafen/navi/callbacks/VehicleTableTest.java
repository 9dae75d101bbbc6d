package com.tortafen.navi.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The vehicle a route is planned for: the engine type must match each vehicle's row. */
public class VehicleTableTest {
    @Test
    public void engineTypeOfEveryVehicleMatchesItsRow() {
        for (int typeIndex = 0; typeIndex < 5; typeIndex++) {
            VehicleKey key = new VehicleKey(typeIndex);
            assertEquals("type " + typeIndex, VehicleTable.findByTypeIndex(key).mapType,
                    VehicleTable.convertToEngineType(key));
        }
        assertEquals(0, VehicleTable.convertToEngineType(new VehicleKey(7)));
        assertNull(VehicleTable.findByTypeIndex(new VehicleKey(7)));
    }
}
