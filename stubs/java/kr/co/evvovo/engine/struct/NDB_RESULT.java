// Stand-in for the proprietary engine SDK struct NDB_RESULT (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class NDB_RESULT {
    public int x, y;
    public String name1, name2;
    public int name1_len;
    public int kind_idx, admin_idx, admin1_idx, admin2_idx, admin3_idx, body_idx;
    public String admin1, admin2, admin3;
    public int brd_code;
    public int db_type;
    public int distance;
    public int group_count, group_idx;
    public short angle;
    public int ch_seq;
    public int roadid_and_se;
    public int fuzzy_mode;
    public int addr_search_info0, addr_search_info1, addr_search_info3;
}
