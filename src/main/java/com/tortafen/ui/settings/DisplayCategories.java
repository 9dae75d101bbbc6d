package com.tortafen.ui.settings;

import com.tortafen.navi.SettingEngine.PoiCategory;

/**
 * The POI categories the map display settings switch, by their preference keys.
 */
public class DisplayCategories {
    public static final String[] keys = {
            PoiCategory.governmentKey, PoiCategory.financeKey, PoiCategory.educationKey,
            PoiCategory.foodKey, PoiCategory.transitKey, PoiCategory.gasStationKey,
            PoiCategory.parkingKey, PoiCategory.otherCarServiceKey, PoiCategory.shoppingKey,
            PoiCategory.medicalServiceKey, PoiCategory.travelKey, PoiCategory.othersKey
    };
}
