/*
 * Builds ExoPlayer HLS playback pieces: createDataSourceFactory wraps an HTTP factory that sends
 * userAgent and reports to the given bandwidth meter, and createHlsMediaSource turns a URI plus
 * such a factory into an HLS source with an event listener attached.
 */
package com.tortafen.ads.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public class ExoPlayerHelper {

    public static String tag = "ExoPlayerHelper";

    public static String userAgent = "ExoPlay";

    public static MediaSource createHlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler handler, HlsEventListener eventListener) {
        // The listener is registered on the given handler, so its callbacks run on that handler's
        // thread.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        mediaSource.addEventListener(handler, eventListener);
        return mediaSource;
    }

    public static DataSource.Factory createDataSourceFactory(Context cxt, DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves local URIs itself and hands network URIs to the HTTP
        // factory, with the same bandwidth meter given to both.
        return new DefaultDataSourceFactory(cxt, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    public static HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }


}
