package com.tortafen.ads.util.download;

/**
 * Connection settings of a download.
 */
public class DownloadOptions {
    int connectTimeoutMs = 15000;
    int readTimeoutMs = 30000;
}
