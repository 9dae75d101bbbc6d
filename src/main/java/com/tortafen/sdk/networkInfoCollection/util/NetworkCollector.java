package com.tortafen.sdk.networkInfoCollection.util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.tortafen.sdk.networkInfoCollection.CollectionManager;
import com.tortafen.sdk.networkInfoCollection.location.LocationJobServiceReceiver;
import com.tortafen.sdk.networkInfoCollection.location.LocationSaver;
import com.tortafen.sdk.networkInfoCollection.model.ApiResponse;
import com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo;
import com.tortafen.sdk.networkInfoCollection.model.LocationFix;
import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;
import com.tortafen.sdk.networkInfoCollection.room.CollectionDao;
import com.tortafen.web.ServerAddress;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The collector's steps: records of the network state (with the last stored location), location
 * fixes, the speed test and the upload of the stored records. Work runs on Rx's io threads.
 */
public class NetworkCollector {

    /** The collector's upload operation, in the ads API's envelope (input_datas = the records). */
    static final String UPLOAD_URL = "https://collector.example/api/UploadNetworkInfo";

    private static void reportError(Throwable e) {
        if (CollectionManager.getInstance() != null) {
            CollectionManager.getInstance().getErrorCallback().onError(e);
        }
    }

    public static class RecordCollector {
        /** Minutes between records while collection repeats. */
        static final long INTERVAL_MINUTES = 5;

        /**
         * One record now, and with repeat another every INTERVAL_MINUTES until the observer
         * disposes; without repeat the observer then completes.
         */
        public static void collectRecords(final Context context, Observer<CollectionNetworkInfo> observer, boolean repeat) {
            Observable<Long> ticks = repeat ? Observable.interval(0, INTERVAL_MINUTES, TimeUnit.MINUTES) : Observable.just(0L);
            ticks.concatMap(tick -> {
                CollectionNetworkInfo record = record(context);
                return record == null ? Observable.<CollectionNetworkInfo>empty() : Observable.just(record);
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
        }

        /** The network state now, placed at the stored location; null when it cannot be read. */
        static CollectionNetworkInfo record(Context context) {
            CollectionNetworkInfo record = NetworkUtils.collectNetworkInfo(context);
            if (record == null) {
                return null;
            }
            record.updateLteMetrics();
            List<LocationFix> fixes = AppDatabase.getInstance(context).getCollectionDao().getAllLocations();
            if (!fixes.isEmpty()) {
                record.setLat(fixes.get(0).lat);
                record.setLon(fixes.get(0).lon);
                record.setAccuracy(fixes.get(0).accuracy);
            }
            return record;
        }
    }

    public static class LocationScheduler {
        static final String ACTION = "LocationJobServiceReceiver.ACTION";

        /**
         * Stores the last known location now and asks the fused location provider for a fresh
         * fix, which LocationJobServiceReceiver stores. Without location permission nothing is
         * asked.
         */
        @SuppressLint("MissingPermission")
        public static void schedule(Context context) {
            if (!PermissionChecker.hasLocationPermission(context)) {
                return;
            }
            LocationSaver.saveLastLocation(context);
            Intent intent = new Intent(context, LocationJobServiceReceiver.class).setAction(ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 88, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(60000)
                    .setFastestInterval(10000);
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, pendingIntent);
        }
    }

    public static class DataUploader {
        /** Sends every stored record; they are deleted once the server took them. */
        public static void upload(final Context context) {
            Completable.fromAction(() -> uploadStored(context)).subscribeOn(Schedulers.io())
                    .subscribe(() -> { }, NetworkCollector::reportError);
        }

        static void uploadStored(Context context) throws Exception {
            CollectionDao dao = AppDatabase.getInstance(context).getCollectionDao();
            List<CollectionNetworkInfo> records = dao.getAllNetworkInfo();
            if (records.isEmpty()) {
                return;
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    new Gson().toJson(new ApiResponse(records)));
            Request request = new Request.Builder().url(ServerAddress.rebase(UPLOAD_URL)).post(body).build();
            try (Response response = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build().newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful() || new JSONObject(text).optInt("output_code") != 1) {
                    throw new IOException("upload refused: " + response.code() + " " + text);
                }
            }
            dao.deleteAll();
        }
    }

    public static class SpeedTester {
        /** A record of the network state with the measured download speed, latency and success rate. */
        public static void measureSpeed(final Context context, final int kb, SingleObserver<CollectionNetworkInfo> observer) {
            Single.fromCallable(() -> {
                CollectionNetworkInfo record = RecordCollector.record(context);
                if (record == null) {
                    throw new IOException("network state unreadable");
                }
                NetworkSpeedTester.Result result = NetworkSpeedTester.measure(kb);
                record.setDownloadSpeed(result.downloadKbps);
                record.setLatency(result.latencyMs);
                record.setSuccessRate(result.successRate);
                return record;
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
        }
    }
}
