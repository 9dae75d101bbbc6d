package com.tortafen.ads.util;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;

/**
 * Listens to the ad's HLS media source: logs load errors and each change of the played variant
 * (its bitrate), with the track selector whose choice it follows.
 */
public class HlsEventListener implements MediaSourceEventListener {

    private final DefaultTrackSelector trackSelector;

    public HlsEventListener(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        AdDebugLogger.logDebug("HlsEventListener", "onLoadError " + loadEventInfo.uri + ": " + error);
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        if (mediaLoadData.trackFormat != null && trackSelector.getCurrentMappedTrackInfo() != null) {
            AdDebugLogger.logDebug("HlsEventListener", "format bitrate:" + mediaLoadData.trackFormat.bitrate);
        }
    }
}
