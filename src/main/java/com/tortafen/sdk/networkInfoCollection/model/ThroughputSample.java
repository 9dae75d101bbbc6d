package com.tortafen.sdk.networkInfoCollection.model;

public class ThroughputSample {
    public float downloadMbps;
    public float uploadMbps;

    /**
     * -1 in both directions means no measurement was taken.
     */
    public ThroughputSample() {
        this.downloadMbps = -1;
        this.uploadMbps = -1;
    }

    public ThroughputSample(float downloadMbps, float uploadMbps) {
        this.downloadMbps = downloadMbps;
        this.uploadMbps = uploadMbps;
    }
}
