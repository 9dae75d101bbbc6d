package com.tortafen.utility;

/**
 * LocationSource under the name the settings sync uses.
 */
public interface LocationHelper extends LocationSource {
}
