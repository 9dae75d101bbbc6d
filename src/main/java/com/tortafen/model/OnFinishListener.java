/*
 * Callback with one method, implemented by callers to be notified when some work completes.
 */
package com.tortafen.model;

public interface OnFinishListener {
  void onFinished();
}
