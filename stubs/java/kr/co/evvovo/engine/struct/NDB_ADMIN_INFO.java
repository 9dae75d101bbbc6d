// Stand-in for the proprietary engine SDK struct NDB_ADMIN_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class NDB_ADMIN_INFO {
    public int admin_idx, admin1_idx, admin2_idx, admin3_idx;
    public String admin1_name = "", admin2_name = "", admin3_name = "";
}
