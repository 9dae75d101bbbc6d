// Stand-in for the proprietary engine SDK struct NDB_POI_BODY_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class NDB_POI_BODY_INFO {
    public String name1 = "", name2 = "", tel = "", address = "", ubcode = "";
    public int kind_idx, brd_idx, admin_idx;
}
