// Stand-in for the proprietary engine SDK struct MM_IPC_CAND_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class MM_IPC_CAND_INFO {
    public String roadname = "";
    public int is_curr;

    /** Clears every field, as the engine does before it fills the struct. */
    public void init() {
        roadname = "";
        is_curr = 0;
    }
}
