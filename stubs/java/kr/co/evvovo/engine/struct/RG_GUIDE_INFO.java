// Stand-in for the proprietary engine SDK struct RG_GUIDE_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class RG_GUIDE_INFO {
    public int targIdx, targDist, targX, targY, nodeX, nodeY;
    public String rname = "", cname = "", cpDirName = "";
    public int disItem, iRoadType, img_idx, length, link_idx, map_idx, se;
    public int snd_dir_code, snd_dist, snd_info_code;
    public int kwt_RoadId, kwt_RoadNo, kwt_RoadSpeed, kwt_kind, kwt_rclass, kwt_state, kwt_zlevel;
}
