package com.tortafen.ads.util.download;

import android.net.Uri;

/**
 * A file to fetch from a URI into a local destination (a path or file: URI).
 */
public class DownloadRequest {

    public enum DownloadPriority { LOW, NORMAL, HIGH }

    final Uri uri;
    Uri destination;
    DownloadOptions options = new DownloadOptions();
    DownloadPriority priority = DownloadPriority.NORMAL;
    DownloadListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setOptions(DownloadOptions options) {
        this.options = options;
        return this;
    }

    public DownloadRequest setDestination(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(DownloadPriority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }
}
