/*
 * Callback receiving a loaded list of photo items through onItemsLoaded.
 */
package com.tortafen.utility;

import com.tortafen.model.PhotoResult;

import java.util.ArrayList;

public abstract class ListCallback {
    public abstract void onItemsLoaded(ArrayList<PhotoResult.PhotoItem> items);
}
