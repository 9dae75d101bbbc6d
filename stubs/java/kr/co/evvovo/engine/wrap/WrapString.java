// Stand-in for the proprietary engine SDK holder WrapString (not served): a value the engine fills in.
package kr.co.evvovo.engine.wrap;

public class WrapString {
    public String value = "";

    public WrapString() {
    }

    public WrapString(String value) {
        this.value = value;
    }
}
