// Stand-in for the proprietary engine SDK struct ROUTE_ITEM (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class ROUTE_ITEM {
    public int idx, part_idx, road_id, dist_from_start, group_count, image_id, xpos, ypos;
    public String next_road_name = "";
}
