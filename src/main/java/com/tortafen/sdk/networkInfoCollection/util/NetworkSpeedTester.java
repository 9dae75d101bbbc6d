package com.tortafen.sdk.networkInfoCollection.util;

import com.tortafen.web.ServerAddress;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download speed: fetches a test payload of a given size from the collector's
 * server and times it.
 */
public class NetworkSpeedTester {

    /** The collector's speed test operation; it answers the asked number of kilobytes. */
    static final String SPEED_TEST_URL = "https://collector.example/api/SpeedTest";

    public enum SpeedLevel {
        Ten_Kb(10);

        public final int kbValue;

        SpeedLevel(int kbValue) {
            this.kbValue = kbValue;
        }
    }

    /** Result of one test: speed in kbit/s, time to the first byte in ms, share of the payload received. */
    public static class Result {
        public final int downloadKbps;
        public final float latencyMs;
        public final float successRate;

        Result(int downloadKbps, float latencyMs, float successRate) {
            this.downloadKbps = downloadKbps;
            this.latencyMs = latencyMs;
            this.successRate = successRate;
        }
    }

    public static Result measure(int kb) throws IOException {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.rebase(SPEED_TEST_URL)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            connection.getOutputStream().write(("{\"input_code\":\"\",\"input_datas\":[{\"kb\":" + kb + "}]}").getBytes("UTF-8"));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long received = 0;
            long firstByte = 0;
            byte[] buffer = new byte[4096];
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (received == 0) firstByte = System.nanoTime();
                    received += n;
                }
            }
            long end = System.nanoTime();
            long elapsedMs = Math.max(1, (end - start) / 1000000);
            return new Result((int) (received * 8 / elapsedMs), (firstByte - start) / 1e6f, Math.min(1f, received / (kb * 1024f)));
        } finally {
            connection.disconnect();
        }
    }
}
