// Stand-in for the proprietary engine SDK struct ICON_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class ICON_INFO {
    public int width, height;
}
