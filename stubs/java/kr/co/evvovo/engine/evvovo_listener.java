// Stand-in for the proprietary engine's callback listener (not served): the stand-in engine calls none.
package kr.co.evvovo.engine;

public interface evvovo_listener {
}
