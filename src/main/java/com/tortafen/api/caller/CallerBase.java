/*
 * Empty base class for callers; NavikingCaller extends it and inherits no members.
 */
package com.tortafen.api.caller;

public class CallerBase {

}
