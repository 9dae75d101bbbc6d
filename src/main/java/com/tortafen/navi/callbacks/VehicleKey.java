/*
 * Wraps a vehicle type index so VehicleTable lookups take a typed key.
 */
package com.tortafen.navi.callbacks;

public class VehicleKey {
    int typeIndex;

    public VehicleKey(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public int getTypeIndex() {
        return typeIndex;
    }
}
