package com.tortafen.ads.util.download;

import android.os.Handler;
import android.os.Looper;

import com.tortafen.web.ServerAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs downloads on a fixed number of worker threads, in the order they were queued. Each request
 * gets an id, which its listener receives back, on the main thread (after enqueue has returned). A
 * download is written to "name.part" and renamed when complete.
 */
public class DownloadQueue {

    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);

    public DownloadQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public int enqueue(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        });
        return id;
    }

    private void download(final int id, DownloadRequest request) {
        final DownloadListener listener = request.listener;
        String path = request.destination.getPath() != null ? request.destination.getPath() : request.destination.toString();
        File target = new File(path);
        File part = new File(path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.rebase(request.uri.toString())).openConnection();
            connection.setConnectTimeout(request.options.connectTimeoutMs);
            connection.setReadTimeout(request.options.readTimeoutMs);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                if (listener != null) mainHandler.post(() -> listener.onError(id, ERROR_HTTP, "HTTP " + status));
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long progress = done;
                    if (listener != null) mainHandler.post(() -> listener.onProgress(id, total, progress, total > 0 ? (int) (progress * 100 / total) : 0));
                }
            }
            if (!part.renameTo(target)) {
                throw new java.io.IOException("cannot rename " + part);
            }
            if (listener != null) mainHandler.post(() -> listener.onComplete(id));
        } catch (Exception e) {
            part.delete();
            if (listener != null) mainHandler.post(() -> listener.onError(id, ERROR_IO, String.valueOf(e.getMessage())));
        }
    }
}
