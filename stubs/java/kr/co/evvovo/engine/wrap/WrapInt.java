// Stand-in for the proprietary engine SDK holder WrapInt (not served): a value the engine fills in.
package kr.co.evvovo.engine.wrap;

public class WrapInt {
    public int value;
}
