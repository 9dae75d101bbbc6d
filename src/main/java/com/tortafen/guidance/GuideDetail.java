/*
 * Extends the engine's route guide entry with traffic data for one guidance point: a road speed, a
 * roadside message, an accident, a city event and a list of cameras. copyOf builds an instance
 * from a plain engine entry. The setters and addCamera attach traffic data afterwards, and reset
 * drops it again so the entry can be refilled. toString folds the base fields and whatever extras
 * are present into one line.
 */
package com.tortafen.guidance;

import com.tortafen.model.guide.AccidentInfo;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.model.guide.CmsMessage;
import com.tortafen.model.guide.RoadSpeed;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;

public class GuideDetail extends RG_GUIDE_INFO {
    /**
     * -1 means no speed is known yet; copyOf and reset both leave it at -1.
     */
    private int tmcSpeed = -1;
    public RoadSpeed tmcInfo;

    private CmsMessage cms;
    private AccidentInfo accident;
    private CityEvent event;
    public ArrayList<CameraInfo> cameras;
    public int part;
    public boolean checked;

    public boolean hasCameras() {
        return (cameras != null && cameras.size() > 0);
    }

    public ArrayList<CameraInfo> getCameras() {
        return cameras;
    }

    /**
     * The list is created on the first call even when info is null, so cameras can be non-null
     * while hasCameras is still false.
     */
    public void addCamera(CameraInfo info) {
        if (cameras == null) {
            cameras = new ArrayList<CameraInfo>();
        }

        if (info != null)
            cameras.add(info);
    }

    public int getTmcSpeed() {
        return tmcSpeed;
    }

    /**
     * Only the speed is read from the argument; a null argument leaves the current speed as it
     * was.
     */
    public void setTmcInfo(RoadSpeed tmcInfo) {
        if (tmcInfo != null) {
            this.tmcSpeed = tmcInfo.getSpeed();
        }
    }


    public void setAccident(AccidentInfo accident) {
        this.accident = accident;
    }

    public void setCms(CmsMessage cms) {
        this.cms = cms;
    }

    public void setEvent(CityEvent event) {
        this.event = event;
    }

    public CityEvent getEvent() {
        return event;
    }

    /**
     * Returns the base road number only when kwt_kind is 2 or less, otherwise 0.
     */
    public int getRoadNo() {
        if (kwt_kind <= 2)
            return kwt_RoadNo;
        else
            return 0;
    }

    @Override
    public String toString() {
        String cmsDesc = cms != null ? ",Cms:" + cms.getContent() : "";
        String accDesc = accident != null ? ",Acc:" + accident.getText() : "";
        String evtDesc = event != null ? ",Event:" + event.getText() : "";
        // Shows only the first camera's id followed by the total count, e.g. ",CameraId:12(3)" for
        // three cameras.
        String camDesc = hasCameras() ? ",CameraId:" + getCameras().get(0).getId() + "(" + getCameras().size() + ")" : "";
        return "RawList:" + rname + "," + cpDirName + ",Dist:" + targDist + ",Id:" + kwt_RoadId + ",TarIdx:" + targIdx + ",Part:" + part + ",TmcSpeed:" + getTmcSpeed() + camDesc + evtDesc + accDesc + cmsDesc;
    }

    /**
     * Copies the listed base fields one by one. The traffic extras keep their defaults (no
     * cameras, speed -1, part 0), and checked is cleared.
     */
    public static GuideDetail copyOf(RG_GUIDE_INFO info) {

        GuideDetail list = new GuideDetail();

        list.targDist = info.targDist;
        list.targIdx = info.targIdx;
        list.snd_dist = info.snd_dist;
        list.snd_dir_code = info.snd_dir_code;
        list.snd_info_code = info.snd_info_code;
        list.iRoadType = info.iRoadType;
        list.cpDirName = info.cpDirName;
        list.rname = info.rname;
        list.cname = info.cname;
        list.img_idx = info.img_idx;
        list.disItem = info.disItem;
        list.targX = info.targX;
        list.targY = info.targY;
        list.nodeX = info.nodeX;
        list.nodeY = info.nodeY;
        list.kwt_RoadId = info.kwt_RoadId;
        list.kwt_rclass = info.kwt_rclass;
        list.kwt_kind = info.kwt_kind;
        list.kwt_RoadSpeed = info.kwt_RoadSpeed;
        list.kwt_RoadNo = info.kwt_RoadNo;
        list.map_idx = info.map_idx;
        list.link_idx = info.link_idx;
        list.se = info.se;
        list.length = info.length;
        list.kwt_state = info.kwt_state;
        list.kwt_zlevel = info.kwt_zlevel;
        list.checked = false;
        return list;
    }


    public void reset() {
        cms = null;
        accident = null;
        event = null;
        tmcInfo = null;
        tmcSpeed = -1;
        // An empty camera list fails hasCameras, so it is left in place rather than set to null.
        if (hasCameras()) {
            cameras.clear();
            cameras = null;
        }
    }
}
