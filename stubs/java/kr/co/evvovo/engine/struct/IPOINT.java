// Stand-in for the proprietary engine SDK struct IPOINT (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class IPOINT {
    public int x, y;
}
