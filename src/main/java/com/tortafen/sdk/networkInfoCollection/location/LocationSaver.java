/*
 * Saves the device's last known location into the single location row of the Room database.
 * saveLastLocation returns early unless fine or coarse location permission is granted, then asks
 * the fused provider for its last location and passes the result to saveLocation. saveLocation
 * converts it to a LocationFix on an IO thread and inserts it when getCount is zero, otherwise
 * updates it. Write failures are forwarded to the CollectionManager error callback.
 */
package com.tortafen.sdk.networkInfoCollection.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.tortafen.sdk.networkInfoCollection.CollectionManager;
import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;
import com.tortafen.sdk.networkInfoCollection.room.CollectionDao;
import com.tortafen.sdk.networkInfoCollection.model.LocationFix;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LocationSaver {

    public static void saveLastLocation(Context context) {
        FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        // Either permission is enough: the method returns only when both fine and coarse location
        // are denied.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The success listener runs later, when the task completes, so this method returns at once
        // without waiting for the save.
        mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> saveLocation(context, location));
    }

    private static void saveLocation(Context context, Location location) {
        // The fused provider can report a null last location, for example when it has no fix yet;
        // then nothing is written.
        if (location != null) {
            Single.create(new SingleOnSubscribe<LocationFix>() {
                @Override
                public void subscribe(SingleEmitter<LocationFix> emitter) {
                    // This is the same conversion as in the broadcast receiver, with speed
                    // multiplied by 0.06, but no timeout is applied here.
                    emitter.onSuccess(new LocationFix(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed() * 0.06F));
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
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
    }
}
