/*
 * Keeps a static table of five vehicle types and answers lookups on it by VehicleKey. A key is
 * matched against each entry's typeId to find the entry, its icon and a selected-icon variant.
 * convertToEngineType maps the same index with its own switch. Two helpers read string arrays from
 * app resources. The static initializer fills the table once, so every lookup sees all five
 * entries.
 */
package com.tortafen.navi.callbacks;

import android.content.Context;

import com.tortafen.naviking.std.R;

import java.util.ArrayList;

public class VehicleTable {
    static VehicleInfo carInfo
            = new VehicleInfo(R.string.vehicle_name_car, R.string.car_mark_abbr_car_type_car, R.string.ui_name_setting_change_car_mark_car, "markCar", 0, R.drawable.icon_type_car, "MAP/MAP3D/VEHICLE/CAR", 0, 0);

    static VehicleInfo scooterInfo
            = new VehicleInfo(R.string.vehicle_name_scooter, R.string.car_mark_abbr_car_type_motocycle, R.string.ui_name_setting_change_car_mark_motocycle, "markScooter", 2, R.drawable.icon_type_scooter, "MAP/MAP3D/VEHICLE/SCOOTER", 1, 2);

    static VehicleInfo bigBikeInfo
            = new VehicleInfo(R.string.vehicle_name_big_bike, R.string.car_mark_abbr_car_type_bigbike, R.string.ui_name_setting_change_car_mark_bigbike, "markBigBike", 1, R.drawable.icon_type_bigbike, "MAP/MAP3D/VEHICLE/BIGBIKE", 2, 3);

    static VehicleInfo truckInfo
            = new VehicleInfo(R.string.vehicle_name_truck, R.string.car_mark_abbr_car_type_truck, R.string.ui_name_setting_change_car_mark_truck, "markTruck", 3, R.drawable.icon_type_van, "MAP/MAP3D/VEHICLE/TRUCK", 3, 4);

    static VehicleInfo bigTruckInfo
            = new VehicleInfo(R.string.vehicle_name_big_truck, R.string.car_mark_abbr_car_type_bigtruck, R.string.ui_name_setting_change_car_mark_bigtruck, "markBigTruck", 4, R.drawable.icon_type_truck, "MAP/MAP3D/VEHICLE/BIGTRUCK", 4, 5);

    final static ArrayList<VehicleInfo> vehicleInfos = new ArrayList<VehicleInfo>();

    static {
        // Added in typeId order 0 to 4 (car, big bike, scooter, truck, big truck), though
        // findByTypeIndex searches by typeId and does not depend on position.
        vehicleInfos.add(carInfo);
        vehicleInfos.add(bigBikeInfo);
        vehicleInfos.add(scooterInfo);
        vehicleInfos.add(truckInfo);
        vehicleInfos.add(bigTruckInfo);
    }

    public static int convertToEngineType(VehicleKey vTypeIndex) {

        // The returned numbers equal the mapType of the table entry with the same typeId, for
        // example index 1 (big bike) gives 3; any index outside 0 to 4 falls through to 0.
        switch (vTypeIndex.typeIndex) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 5;
        }

        return 0;
    }

    public static VehicleInfo findByTypeIndex(VehicleKey vTypeKey) {
        int typeIndex = vTypeKey.getTypeIndex();
        // Linear scan that returns the first entry whose typeId matches, or null when none does,
        // such as for index 5 or -1.
        for (VehicleInfo vehicleInfo : vehicleInfos) {
            if (typeIndex == vehicleInfo.typeId)
                return vehicleInfo;
        }

        return null;
    }

    public static int getIconRes(VehicleKey vTypeKey) {
        // The key must match a typeId in the table; otherwise the lookup gives null and reading
        // iconRes throws NullPointerException.
        VehicleInfo vehicleInfo = findByTypeIndex(vTypeKey);
        return vehicleInfo.iconRes;
    }

    public static int getSelectedIconRes(VehicleKey vTypeKey) {
        int resId = getIconRes(vTypeKey);

        // Swaps a base icon for its variant with the _1 suffix; key 3 (truck) uses icon_type_van
        // and so gets icon_type_van_1, and an unlisted icon is returned as is.
        switch (resId) {
            case R.drawable.icon_type_car:
                resId = R.drawable.icon_type_car_1;
                break;
            case R.drawable.icon_type_scooter:
                resId = R.drawable.icon_type_scooter_1;
                break;
            case R.drawable.icon_type_bigbike:
                resId = R.drawable.icon_type_bigbike_1;
                break;
            case R.drawable.icon_type_truck:
                resId = R.drawable.icon_type_truck_1;
                break;
            case R.drawable.icon_type_van:
                resId = R.drawable.icon_type_van_1;
                break;
        }

        return resId;
    }

    public static String[] getDefaultVehicleNames(Context context) {
        return context.getResources().getStringArray(R.array.default_vehicle);
    }

    public static String[] getRouteModes(Context context) {
        return context.getResources().getStringArray(R.array.route_mode);
    }
}
