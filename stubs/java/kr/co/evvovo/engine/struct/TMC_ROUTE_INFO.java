// Stand-in for the proprietary engine SDK struct TMC_ROUTE_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class TMC_ROUTE_INFO {
    public int dist_from_start;
}
