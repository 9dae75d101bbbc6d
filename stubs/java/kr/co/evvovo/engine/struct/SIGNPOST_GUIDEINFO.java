// Stand-in for the proprietary engine SDK struct SIGNPOST_GUIDEINFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class SIGNPOST_GUIDEINFO {
    public char[] info;
    public boolean is_active;
    public int remain_dist, turn_type;
}
