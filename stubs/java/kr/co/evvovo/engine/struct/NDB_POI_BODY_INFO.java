// Stand-in for the proprietary engine SDK struct NDB_POI_BODY_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class NDB_POI_BODY_INFO {
    /** Empty, not null, while the engine has no body to copy in, as a filled struct reads. */
    public String name1 = "", name2 = "", tel = "", address = "", ubcode = "";
    public int kind_idx, brd_idx, admin_idx;
}
