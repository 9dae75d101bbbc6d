// Stand-in for the proprietary engine SDK struct NDB_KIND_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class NDB_KIND_INFO {
    public int kind_idx, kind_code, depth, child_num, kind1_idx, kind2_idx, kind3_idx;
    public String kind1_name = "", kind2_name = "", kind3_name = "";
}
