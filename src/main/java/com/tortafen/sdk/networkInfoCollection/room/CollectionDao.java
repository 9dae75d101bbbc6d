/*
 * Data-access contract. Both location writers call getCount, insertLocation and updateLocation on
 * it, and it also declares reads of both record types, insert for network records and deleteAll.
 */
package com.tortafen.sdk.networkInfoCollection.room;

import com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo;
import com.tortafen.sdk.networkInfoCollection.model.LocationFix;

import java.util.List;

public interface CollectionDao {

    void insert(CollectionNetworkInfo info);

    void insertLocation(LocationFix location);

    void updateLocation(LocationFix location);

    List<CollectionNetworkInfo> getAllNetworkInfo();

    List<LocationFix> getAllLocations();

    void deleteAll();

    int getCount();
}
