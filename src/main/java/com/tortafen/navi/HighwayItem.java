package com.tortafen.navi;

import com.tortafen.model.TmcSpeedInfo;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.struct.ROUTE_ITEM;

/**
 * One highway facility ahead (junction, system junction or rest area) with the guide step at it
 * and the traffic speed merged onto it. A facility where guidance leaves the highway is special:
 * it shows its turn arrow instead of the facility icon. The guide step's codes are taken when it
 * is built.
 */
public class HighwayItem {
    private final ROUTE_ITEM routeItem;
    private final boolean isTarget;
    private final int kind;
    private final int sndDirCode;
    private final int sndInfoCode;
    private TmcSpeedInfo tmcInfo;

    public HighwayItem(ROUTE_ITEM routeItem, RG_GUIDE_INFO guideInfo, boolean isTarget, int kind,
                       int sndDirCode, int sndInfoCode) {
        this.routeItem = routeItem;
        this.isTarget = isTarget;
        this.kind = kind;
        this.sndDirCode = sndDirCode;
        this.sndInfoCode = sndInfoCode;
    }

    public ROUTE_ITEM getRouteItem() {
        return routeItem;
    }

    public TmcSpeedInfo getTmcInfo() {
        return tmcInfo;
    }

    public void setTmcInfo(TmcSpeedInfo tmcInfo) {
        this.tmcInfo = tmcInfo;
    }

    /** 0 junction, 1 system junction, 2 rest area. */
    public int getFacilityType() {
        return kind;
    }

    public boolean isSpecialFacility() {
        return isTarget;
    }

    /** The icon family of the turn (the guide's sound info code). */
    public int getArrowType() {
        return sndInfoCode;
    }

    /** The turn variant (the guide's sound direction code). */
    public int getArrowDirection() {
        return sndDirCode;
    }
}
