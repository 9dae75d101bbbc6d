package com.tortafen.utility.download;

import java.util.ArrayList;

/**
 * What the update-list query (route2.RouteLoadTask) reports: the highway-speed items apart, the
 * other item groups together, or that there is nothing new or no answer.
 */
public class RouteLoader {

    public interface Callback {
        void onHighwayRoutes(ArrayList<DownloadItem> highwayRoutes);

        void onNoHighwayRoutes();

        void onRoutesLoaded(ArrayList<ArrayList<DownloadItem>> routeGroups);

        void onNoRoutes();

        void onError();
    }
}
