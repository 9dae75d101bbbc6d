// Stand-in for the proprietary engine SDK struct MAP_MATCH_RESULT_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class MAP_MATCH_RESULT_INFO {
    public int x, y, gps_x, gps_y, angle, speed, is_match, kwt_roadId, link_dir;
    public String roadName = "";
}
