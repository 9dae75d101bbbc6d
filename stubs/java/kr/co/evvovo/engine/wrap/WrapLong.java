// Stand-in for the proprietary engine SDK holder WrapLong (not served): a value the engine fills in.
package kr.co.evvovo.engine.wrap;

public class WrapLong {
    public long value;
}
