// Stand-in for the proprietary engine SDK struct BOUND_BOX (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class BOUND_BOX {
    public int xmin, ymin, xmax, ymax;
}
