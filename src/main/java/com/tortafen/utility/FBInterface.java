/*
 * Callbacks a caller supplies to FBHelper to receive fetched profile data and logout events.
 */
package com.tortafen.utility;

import com.tortafen.model.FacebookData;

public abstract class FBInterface {
	public abstract void onGetDataDone(FacebookData fbData);

	public abstract void OnLogIn();

	public abstract void OnLogOut();
}
