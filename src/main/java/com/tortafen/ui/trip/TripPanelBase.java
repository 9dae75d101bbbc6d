/*
 * Declares one package-private hook for switching a busy state on or off.
 */
package com.tortafen.ui.trip;

abstract class TripPanelBase {

    abstract void setBusy(boolean enabled);
}
