// Stand-in for the proprietary engine SDK struct MAP_PICK_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class MAP_PICK_INFO {
    public int map_x, map_y;
    public double lat, lon;
    public String name = "";
    public int info_type, poi_idx, link_idx, map_idx;

    /** Clears every field, as the engine does before it fills the struct. */
    public void init() {
        map_x = map_y = 0;
        lat = lon = 0;
        name = "";
        info_type = poi_idx = link_idx = map_idx = 0;
    }
}
