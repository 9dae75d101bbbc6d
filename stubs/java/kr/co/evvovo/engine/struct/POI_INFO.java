// Stand-in for the proprietary engine SDK struct POI_INFO (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

public class POI_INFO {
}
