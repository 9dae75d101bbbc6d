/*
 * Holds one vehicle type's fixed data: resource IDs for its name, abbreviation, setting name and
 * icon, a mark name, a model path, and the type, engine-mark and map-type numbers that
 * VehicleTable looks up and converts.
 */
package com.tortafen.navi.callbacks;

public class VehicleInfo {
    int nameRes = 0;
    int abbrRes = 0;
    int settingNameRes = 0;
    String markName = "";
    int iconRes = 0;
    int engineMark = 0;
    int mapType = 0;
    int typeId;
    String modelPath;

    /**
     * Note the parameter order: typeId comes between markName and iconRes, not with the other
     * ints.
     */
    public VehicleInfo(int nameRes, int abbrRes, int settingNameRes, String markName, int typeId, int iconRes, String modelPath, int engineMark, int mapType) {
        this.nameRes = nameRes;
        this.abbrRes = abbrRes;
        this.settingNameRes = settingNameRes;
        this.markName = markName;
        this.typeId = typeId;
        this.iconRes = iconRes;
        this.engineMark = engineMark;
        this.modelPath = modelPath;
        this.mapType = mapType;
    }

    public int getSettingNameRes() {
        return settingNameRes;
    }

    public String getModelPath() {
        return modelPath;
    }

    public int getAbbrRes() {
        return abbrRes;
    }

    public int getEngineMark() {
        return engineMark;
    }
}
