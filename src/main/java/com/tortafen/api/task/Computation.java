/*
 * Supplies the value that a BaseTask computes in the background.
 */
package com.tortafen.api.task;

public interface Computation<E> {
    public abstract E compute();
}
