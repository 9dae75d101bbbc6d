// Stand-in for the proprietary engine SDK holder WrapDouble (not served): a value the engine fills in.
package kr.co.evvovo.engine.wrap;

public class WrapDouble {
    public double value;
}
