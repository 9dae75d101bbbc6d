/*
 * Receives the outcome of a market license recheck, one method per verdict.
 */
package com.tortafen.utility.auther;

public abstract class LicenseResultHandler
{
	protected abstract void allowAccess();
	protected abstract void denyAccess();
}
