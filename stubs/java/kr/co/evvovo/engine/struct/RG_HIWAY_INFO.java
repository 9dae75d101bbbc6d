// Stand-in for the proprietary engine SDK struct RG_HIWAY_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class RG_HIWAY_INFO {
    public int partIdx, kind, distFromStart, group_count;
    public String szText = "";

    /** Clears every field, as the engine does before it fills the struct. */
    public void init() {
        partIdx = 0;
        kind = 0;
        distFromStart = 0;
        group_count = 0;
        szText = "";
    }
}
