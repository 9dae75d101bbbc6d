/*
 * Abstract callback with only start and stop hooks that subclasses must implement.
 */
package com.tortafen.utility;

public abstract class StateListener {
	
	public abstract void onStart();
	
	public abstract void onStop();
	
}
