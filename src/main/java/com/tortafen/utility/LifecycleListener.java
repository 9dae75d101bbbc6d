/*
 * Abstract callback with start, pause and stop hooks that subclasses must implement.
 */
package com.tortafen.utility;

public abstract class LifecycleListener {
	
	public abstract void onStart();
	
	public abstract void onPause();
	
	public abstract void onStop();
	
}
