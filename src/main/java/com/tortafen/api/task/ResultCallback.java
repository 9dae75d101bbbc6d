/*
 * Gets a BaseTask's result: onSuccess if not null, otherwise onEmpty, and then onFinish.
 */
package com.tortafen.api.task;

public interface ResultCallback<E> {
    abstract void onSuccess(E response);
    abstract void onEmpty(E response);
    abstract void onFinish();
}
