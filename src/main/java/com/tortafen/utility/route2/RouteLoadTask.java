/*
 * Fetches an update response for one mode off the main thread and turns it into calls on a
 * RouteLoader.Callback. doInBackground asks WebAgent.checkClientUpdate, and onPostExecute hands
 * the result to handleResult on the main thread. A response with status 1 leads to exactly two
 * callbacks: first one about the highway items, then one for the grouped toll and normal items,
 * for finding none, or for an error.
 */
package com.tortafen.utility.route2;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.json.WebAgent;
import com.tortafen.model.UpdateResponse;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.utility.download.DownloadItem;
import com.tortafen.utility.download.RouteLoader;

import java.util.ArrayList;

public class RouteLoadTask extends AsyncTask {
    ArrayList<DownloadItem> normalRoutes;
    ArrayList<DownloadItem> highwayRoutes;
    ArrayList<DownloadItem> tollRoutes;
    ArrayList<ArrayList<DownloadItem>> routeGroups;
    RouteLoader.Callback callback;
    Context context;
    int mode;

    public RouteLoadTask(Context context, int mode, RouteLoader.Callback callback) {
        this.callback = callback;
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadRoutes(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((UpdateResponse) result);
    }

    /**
     * Runs on the worker thread and ignores params; a null result is turned into onError by
     * handleResult.
     */
    protected UpdateResponse loadRoutes(Object... params) {
        return WebAgent.checkClientUpdate(this.context, this.mode, true);
    }

    protected void handleResult(UpdateResponse response) {
        super.onPostExecute(response);
        // A null response or any status code other than 1 ends here with onError; no route
        // callbacks are made.
        if (response == null || response.getStatusCode() != 1) {
            this.callback.onError();
            return;
        }
        if (response != null) {
            this.highwayRoutes = response.getOneTypeUpdates();
            this.normalRoutes = response.getZeroTypeUpdates();
            this.tollRoutes = response.getSevenTypeUpdates();
        }
        this.routeGroups = new ArrayList<>();
        boolean hasRouteH = this.highwayRoutes != null && this.highwayRoutes.size() > 0;
        boolean hasRouteN = this.normalRoutes != null && this.normalRoutes.size() > 0;
        boolean hasRouteT = this.tollRoutes != null && this.tollRoutes.size() > 0;
        // Highway items are reported on their own and never go into routeGroups.
        if (hasRouteH) {
            this.callback.onHighwayRoutes(this.highwayRoutes);
        } else {
            this.callback.onNoHighwayRoutes();
        }
        boolean downloadVoiceData = VoiceHelper.isVoiceRestoreNeeded(this.context);
        // Toll items join only when VoiceHelper says a voice restore is needed; with three toll
        // items and no restore needed, only the normal items can be sent.
        if (hasRouteT && downloadVoiceData) {
            this.routeGroups.add(this.tollRoutes);
        }
        if (hasRouteN) {
            this.routeGroups.add(this.normalRoutes);
        }
        // Groups are toll first, then normal, so with both present onRoutesLoaded gets two lists
        // in that order.
        boolean hasRoute = this.routeGroups != null && this.routeGroups.size() > 0;
        if (hasRoute) {
            this.callback.onRoutesLoaded(this.routeGroups);
        } else if (response != null && response.isSourceNull()) {
            this.callback.onError();
        } else {
            this.callback.onNoRoutes();
        }
    }
}
