// Stand-in for the proprietary engine SDK struct MAP_PICK_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class MAP_PICK_INFO {
    public int map_x, map_y;
    public double lat, lon;
    public String name;
    public int info_type, poi_idx, link_idx, map_idx;
}
