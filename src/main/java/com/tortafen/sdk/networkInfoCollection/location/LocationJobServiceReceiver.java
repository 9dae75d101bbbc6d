/*
 * Handles a broadcast carrying fused-location results. When the action matches and a
 * LocationResult can be extracted, it picks one fix, converts it to a LocationFix and writes it to
 * the Room database on an IO thread. The fix is the most accurate location of the batch, or the
 * result's last location when the batch is empty. After every broadcast, whatever its action, the
 * updates tied to the matching pending intent are removed.
 */
package com.tortafen.sdk.networkInfoCollection.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.tortafen.sdk.networkInfoCollection.CollectionManager;
import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;
import com.tortafen.sdk.networkInfoCollection.room.CollectionDao;
import com.tortafen.sdk.networkInfoCollection.model.LocationFix;
import com.tortafen.sdk.networkInfoCollection.util.LocationHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationJobServiceReceiver extends BroadcastReceiver {

    @SuppressLint({"MissingPermission"})
    @Override
    public void onReceive(final Context context, Intent intent) {

        FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        LocationResult result = LocationResult.extractResult(intent);
        String action = intent.getAction();
        // FLAG_NO_CREATE returns the already registered broadcast with request code 88 and an
        // equal intent, or null if none exists. It is looked up only so that its updates can be
        // removed at the end.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 88, intent, PendingIntent.FLAG_NO_CREATE);

        if ("LocationJobServiceReceiver.ACTION".equals(action) && result != null) {

            Single<LocationFix> locationObservable = Single.create(new SingleOnSubscribe<LocationFix>() {
                @Override
                public void subscribe(SingleEmitter<LocationFix> emitter) {
                    List<Location> locations = result.getLocations();
                    Location location;
                    // An empty batch falls back to getLastLocation instead of choosing among zero
                    // locations.
                    if (locations.size() > 0) {
                        location = LocationHelper.Companion.mostAccurateLocation(locations);

                    } else {
                        location = result.getLastLocation();
                    }
                    // Speed is multiplied by 0.06 before storing, so 10 becomes 0.6. Latitude,
                    // longitude and accuracy are copied as they are.
                    emitter.onSuccess(new LocationFix(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                            location.getSpeed() * 0.06F));
                }
            });

            // Both subscribing and observing run on the IO scheduler, which keeps the DAO calls
            // off the main thread, where Room rejects queries by default. If no value arrives
            // within 20 seconds, the Single fails with a timeout that lands in the empty onError.
            locationObservable.timeout(20L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
                    new SingleObserver<LocationFix>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(LocationFix value) {
                            try {
                                AppDatabase db = AppDatabase.getInstance(context);
                                CollectionDao collectionDao = db.getCollectionDao();
                                // Only one location row is kept: insert the first one, update it afterwards
                                if (collectionDao.getCount() == 0) {
                                    collectionDao.insertLocation(value);
                                } else {
                                    collectionDao.updateLocation(value);
                                }
                            } catch (Exception e) {
                                // The exception is forwarded only when a CollectionManager
                                // singleton exists; otherwise it is dropped.
                                if (CollectionManager.getInstance() != null)
                                    CollectionManager.getInstance().getErrorCallback().onError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    }
            );
        }

        // This runs right after subscribing, so the save goes on in the background while further
        // deliveries through this pending intent are stopped.
        mFusedLocationProviderClient.removeLocationUpdates(mPendingIntent);
    }
}
