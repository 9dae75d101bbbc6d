/*
 * Callbacks for a ViewFlow: its shown view changed, and it was attached.
 */
package com.tortafen.ui;

public interface ViewFlowListener extends ViewFlow.Listener {
	void onFlowChanged(int viewIndex, int currentOptionMenuType, int flowedTime, int flowedIndex);
	void onFlowAttached(ViewFlow flow);
}
