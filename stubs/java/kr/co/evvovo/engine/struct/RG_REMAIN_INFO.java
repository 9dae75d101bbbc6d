// Stand-in for the proprietary engine SDK struct RG_REMAIN_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class RG_REMAIN_INFO {
    public int dist, time, etaTime;
}
