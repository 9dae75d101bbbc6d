/*
 * Collects device position fixes and feeds them to the navigation engine, either from the platform
 * location providers or from raw NMEA sentences. init creates one shared instance, whose
 * constructor registers once per process for updates from every provider on a background
 * HandlerThread, plus a satellite status listener. Each fix from a listener or from onNmeaReceived
 * goes through handleLocation. That method drops GPS or NMEA fixes that don't match the static
 * sourceType, pushes the rest to EngineApi, places the car on the first fix and keeps the latest
 * satellite fix for the accessors. State lives in static fields, so every instance shares the
 * manager, source and last fix.
 */
package com.tortafen.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.gps.GpsSatelliteManager;

import java.util.ArrayList;
import java.util.List;

public class LocationService implements GpsStatus.NmeaListener, LocationSource {

    private final static boolean debugEnabled = Trace.debugLocationService;

    /**
     * Selects which satellite fixes are accepted: SYSTEM takes the gps provider and NMEA takes
     * parsed sentences. It is read by the listeners on the location thread.
     */
    private static SystemLocationType sourceType = SystemLocationType.SYSTEM;
    private static HandlerThread locationThread;
    private static LocationManager locationManager;
    private static LocationService instance;
    /**
     * Latest accepted GPS or NMEA fix of the current source; network fixes never land here. It is
     * null until the first such fix.
     */
    private static Location lastLocation;

    public static String lastLocationLog;
    /**
     * Cleared by the first accepted fix of any provider, so the car is placed on the map from a
     * fix only once per process.
     */
    public static boolean firstFix = true;
    public static boolean autoCenter = true;

    /**
     * Registered for the gps provider only; every fix goes to handleLocation for filtering.
     */
    private LocationListener gpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Registered for every provider other than gps. A fix whose provider is gps is dropped here,
     * so GPS fixes reach handleLocation only through gpsListener, even when another provider
     * relays one.
     */
    private LocationListener networkListener = new LocationListener() {

    	public void onLocationChanged(Location location) {
            if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER) ) {
                return;
            }
            handleLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Any NullPointerException during the check is logged and counted as lacking permission.
     */
    private static boolean lacksLocationPermission(Context context) {
        try {
            final int permissionStatus = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

            return permissionStatus != PackageManager.PERMISSION_GRANTED;
        } catch (NullPointerException error) {
            DebugLog.logDebug("LocationService", error.getMessage());
        }

        return true;
    }
    
    public LocationService(Context context) {
        Log.i("LocationService", "MyLocationManager()");

        // Without the permission the constructor returns at once: no manager, thread or listeners
        // are set up and the car position is not updated.
        if (lacksLocationPermission(context)) {
            return;
        }
        // The manager is static, so only the first instance built with permission creates the
        // thread and registers listeners; later instances go straight to updateCarPosition.
        if (locationManager == null) {
            // The thread must be started before requestUpdates, which hands its looper to the
            // manager for listener callbacks.
            locationThread = new HandlerThread("LocationThread");
            locationThread.start();
            locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            requestUpdates(locationManager);
            GpsStatus.Listener gpsSatListener = createGpsStatusListener(context);
            try {
                locationManager.addGpsStatusListener(gpsSatListener);
            } catch (UnsupportedOperationException e) {
                // Apps that target Android 12 or later get no GpsStatus callbacks; fixes still come.
                e.printStackTrace();
            }
        }

        updateCarPosition(context);
    }

    public void updateCarPosition(Context context) {
        Location location = LocationService.getLastKnownLocation(context);
        if (location == null) {
            return;
        }
        try {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Point ptMap = EvvovoApi.convertWgs84LonLatToMap(lng, lat);
            // A null point, or a zero x or y from the conversion, is skipped rather than moved to.
            if (ptMap == null || ptMap.x == 0 || ptMap.y == 0) {
                return;
            }
            // Sets the car position for both the map and search, then moves the view to it.
            EngineApi.SYS_SetCarPos(ptMap.x, ptMap.y);
            EngineApi.SYS_SetCarPos_ForSearch(ptMap.x, ptMap.y);
            EngineApi.UI_GoCurrent();

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Switches to NMEA after the base constructor; any other source keeps the default SYSTEM.
     */
    public LocationService(Context context, SystemLocationType source) {
        this(context);
        if(source == SystemLocationType.NMEA) {
            setGpsSourceToNmea(context);
        }
    }

    public void setGpsSourceToSystem(Context context) {
        Log.i("LocationService", "setGpsSourceToSystem");
        // The NMEA listener is removed only when it was attached; the satellite list is emptied in
        // place, not replaced.
        if (sourceType == SystemLocationType.NMEA) {
            stopNmeaListening(context);
        }
        sourceType = SystemLocationType.SYSTEM;
        if (NmeaParser.satellites != null) {
            NmeaParser.satellites.clear();
        }
    }

    public void setGpsSourceToNmea(Context context) {
        Log.i("LocationService", "setGpsSourceToNmea");

        if (lacksLocationPermission(context)) {
            return ;
        }
        // Each call attaches this instance as NMEA listener and replaces NmeaParser.satellites
        // with a new empty list.
        sourceType = SystemLocationType.NMEA;
        locationManager.addNmeaListener(this);
        NmeaParser.satellites = new ArrayList<>();
    }

    /**
     * Answers from cached fixes only and requests nothing new. It first asks the best enabled
     * provider for the criteria of createCriteria. If that provider has no fix, it scans every
     * enabled provider matching the criteria and returns the first cached fix. Returns null
     * without permission, or when every provider in the scan lacks a fix.
     */
    public static Location getLastKnownLocation(Context context) {
        Trace.logDebug(debugEnabled, "LocationService", "getLastKnowLocation()");

        if (lacksLocationPermission(context)) {
            return null;
        }

        Location lastKnowLocaton = new Location("");
        try {
            Criteria criteria = createCriteria();
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = lm.getBestProvider(criteria, true);
            if (provider != null) {
                lastKnowLocaton = lm.getLastKnownLocation(provider);
                if (lastKnowLocaton != null) {
                    Trace.logDebug(debugEnabled, "LocationService", "requestLocationUpdate,found bestProvier:" +
                            lastKnowLocaton.getProvider() + ",lat:" + lastKnowLocaton.getLatitude() +
                            ",lon:" + lastKnowLocaton.getLongitude());
                    return lastKnowLocaton;
                }
            }
            // without a best provider the empty location is returned as is
            if (lastKnowLocaton != null) {
                return lastKnowLocaton;
            }
            // Reached only when a best provider existed but had no cached fix. For example, best
            // provider gps with none and the list [gps, network] where network has one returns the
            // network fix.
            List<String> listProviers = lm.getProviders(criteria, true);
            if (listProviers == null) {
                return lastKnowLocaton;
            }
            for (String currProvider : listProviers) {
                lastKnowLocaton = lm.getLastKnownLocation(currProvider);
                if (lastKnowLocaton != null) {
                    Trace.logDebug(debugEnabled, "LocationService", "requestLocationUpdate,found the first Provier:" +
                            lastKnowLocaton.getProvider() + ",lat:" + lastKnowLocaton.getLatitude() +
                            ",lon:" + lastKnowLocaton.getLongitude());
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lastKnowLocaton;
    }

    /**
     * A missing last known location falls back to the position stored in NaviSettings via
     * GeoPoint.currentOrDefault. A NullPointerException before any assignment leaves the initial
     * (0, 0) point.
     */
    public static GeoPoint getCurrentGeoPoint(Context context) {
        GeoPoint currentPosition = new GeoPoint(0.0, 0.0);
        try {
            Location lastKnowLocation = getLastKnownLocation(context);
            if (lastKnowLocation == null) {
                currentPosition = GeoPoint.currentOrDefault(NaviSettings.getLastLocationLat(context),
                        NaviSettings.getLastLocationLon(context));
            } else {
                currentPosition = new GeoPoint(lastKnowLocation.getLatitude(), lastKnowLocation.getLongitude());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return currentPosition;
    }

    /**
     * Asks for fine accuracy, low power, no cost and a bearing; altitude and speed are not
     * required.
     */
    static Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(false);
        return criteria;
    }

    /**
     * The gps provider reports every 1000 ms with no distance threshold through gpsListener. Every
     * other provider reports at most every 30000 ms and after 100 m through networkListener. Both
     * deliver on locationThread's looper, so handleLocation runs on that thread.
     */
    void requestUpdates(LocationManager manager) {
        Trace.logDebug(debugEnabled, "LocationService", "requestLocationUpdate");

        List<String> providersList = manager.getAllProviders();
        for (String currProvider : providersList) {
            if (currProvider == null) {
                continue ;
            }
            if (currProvider.equals(LocationManager.GPS_PROVIDER)) {
                manager.requestLocationUpdates(currProvider, 1000, 0, gpsListener, locationThread.getLooper());

            } else {
                manager.requestLocationUpdates(currProvider, 30000, 100, networkListener, locationThread.getLooper());
            }
        }
    }


    /**
     * Filtering comes first, so a rejected fix never reaches the engine, first-fix placement,
     * lastLocation or the log.
     */
    void handleLocation(Location location) {
        if (location == null) {
            return;
        }
        Trace.logDebug(debugEnabled, "LocationService", "onLocationChanged,provider:" +
                        location.getProvider() + ",time:" + location.getTime() +
                        ",tid:" + Thread.currentThread().getId());
        if (!isAcceptable(location)) {
            return;
        }
        EngineApi.GPS_Android_SetInfo(location);
        checkFirstFix(location);
        setLastLocation(location);
        logLocation(location);
    }


    /**
     * Removes both listeners; an IllegalArgumentException from the manager is printed and ignored.
     * The NMEA listener stays attached.
     */
    public void removeUpdates(Context context) {
        Trace.logDebug(debugEnabled, "LocationService", "removeUpdate()");

        if (locationManager != null) {
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only detaches the NMEA listener; sourceType is left for the caller to change.
     */
    public void stopNmeaListening(Context context) {
        locationManager.removeNmeaListener(this);
    }

    /**
     * sourceType is read at each event, so a source switch changes what GpsSatelliteManager is
     * told without registering again.
     */
    public static GpsStatus.Listener createGpsStatusListener(final Context context) {
        GpsStatus.Listener listener = new GpsStatus.Listener() {

            @Override
            public void onGpsStatusChanged(int event) {
                boolean useSystem = (sourceType == SystemLocationType.SYSTEM);
                boolean useNmea = (sourceType == SystemLocationType.NMEA);
                GpsSatelliteManager.updateSatellites(locationManager, useSystem, useNmea, event);
            }
        };
        return listener;
    }

    /**
     * Providers other than gps and nmea, such as network, are always accepted. With source NMEA a
     * gps fix is rejected and an nmea fix accepted; with SYSTEM it is the reverse.
     */
    boolean isAcceptable(Location location) {
        final String provider = location.getProvider();
        if (isGpsOrNmeaProvider(provider)) {
            return matchesSourceProvider(provider);
        } else {
            return true;
        }
    }

    /**
     * Uses prefix matching, while isGpsOrNmeaProvider uses exact names. Under SYSTEM a network fix
     * counts as a mismatch, which keeps it out of lastLocation and the log.
     */
    boolean matchesSourceProvider(String provider) {
        if(sourceType == SystemLocationType.NMEA) {
            return provider.startsWith("nmea");
        } else {
            return provider.startsWith("gps");
        }
    }

    void setLastLocation(final Location location) {
        final String provider = location.getProvider();
        if (!isAcceptedProvider(provider)) {
            return;
        }
        lastLocation = location;
    }

    /**
     * Synchronized on the instance while firstFix is static, so the check-and-clear is atomic only
     * for callers going through the same instance.
     */
    synchronized void checkFirstFix(final Location location) {
        if (firstFix) {
            Trace.logDebug(debugEnabled, "LocationService", "checkFirstSetFirstGps," + location.getProvider() +
                    ",lat:" + location.getLatitude());
            firstFix = false;
            setCarPosition(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * autoCenter decides whether the view follows the car; a RemoteException from the engine is
     * logged and swallowed.
     */
    void setCarPosition(final double lat, final double lon) {
        try {
            Point ptCurr = EvvovoApi.convertWgs84LonLatToMap(lon, lat);
            EngineApi.SYS_SetCarPos(ptCurr.x, ptCurr.y);
            EngineApi.SYS_SetCarPos_ForSearch(ptCurr.x, ptCurr.y);
            if (autoCenter) {
                EngineApi.UI_GoCurrent();
            }
        } catch (RemoteException e) {
            Log.i("LocationService", "checkFirstSetFirstGps,remoteException");
            e.printStackTrace();
        }
    }

    boolean isAcceptedProvider(final String provider) {
        final boolean isGpsProvider = isGpsOrNmeaProvider(provider);
        final boolean matchesSourceProvider = matchesSourceProvider(provider);
        return isGpsProvider && matchesSourceProvider;
    }


    /**
     * Exact, null-safe name test for the two satellite sources.
     */
    public static boolean isGpsOrNmeaProvider(final String provider) {
        if (provider == null) {
            return false;
        } else {
            return provider.equals(LocationManager.GPS_PROVIDER) ||
                   provider.equals("nmea");
        }
    }

    // The GPS status screen's readings of the last fix: accuracy in metres, bearing in degrees.
    public static double getAccuracy() {
        return lastLocation != null ? lastLocation.getAccuracy() : 0;
    }

    public static double getBearing() {
        return lastLocation != null ? lastLocation.getBearing() : 0;
    }

    /** The last fix, or the last known location of the device before any fix. */
    public static Location getLocation(Context context) {
        return lastLocation != null ? lastLocation : getLastKnownLocation(context);
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Reads the engine's state, not this class's listeners; any positive value counts as active.
     */
    public static boolean isGpsActive() {
        return EngineApi.getIsActive() > 0;
    }


    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        if (sourceType != SystemLocationType.NMEA) {
            return;
        }
        Location loc = NmeaParser.parseNmea(timestamp, new String[] {nmea}, "nmea");

        if (NmeaParser.isFixed()) {
            Trace.logDebug(debugEnabled, "NmeaParser", "Nmea:" + loc.toString());
            handleLocation(loc);
        }
    }


    /**
     * Later calls keep the first instance even if the stored source has changed since. The stored
     * index is used directly as an ordinal of SystemLocationType.
     */
    public static void init(Context context) {
        if (instance != null) {
            return;
        }
        int locationSourceIndex = NaviSettings.SystemLocation.getSystemLocationIndex(context);
        SystemLocationType currGpsSource = SystemLocationType.values()[locationSourceIndex];
        instance = new LocationService(context, currGpsSource);
    }

    public static LocationService getInstance() {
        return instance;
    }

    /**
     * A zero latitude or longitude counts as no fix, so a location on the equator or the prime
     * meridian also fails.
     */
    public static boolean isValidFix(Location location) {
        return location != null && location.getLongitude() != 0 &&
               location.getLatitude() != 0;
    }

    /**
     * autoCenter is static, so this turns recentering off for every later fix and every instance.
     */
    public void disableAutoCenter() {
        autoCenter = false;
    }

    /**
     * Builds a line of the current time, provider, longitude, latitude, accuracy and speed
     * multiplied by 1.852. It keeps that line in lastLocationLog and logs it.
     */
    void logLocation(Location location) {
        final String locationProvider = location.getProvider();
        if (!matchesSourceProvider(locationProvider)) {
            // only locations of the current source are logged
            return ;
        }
        double accurancy =location.getAccuracy();
        double speed =location.getSpeed();
        double bearing = location.getBearing();
        double lng = location.getLongitude();
        double lat = location.getLatitude();
        double altitude = location.getAltitude();
        String info = System.currentTimeMillis() + "," + locationProvider +
                      ":" + lng + "," + lat + ",Accuracy:" + accurancy + ",Speed:" + speed * 1.852;
        lastLocationLog = info;
        Trace.logDebug(debugEnabled, "LocationService", "onLocationChange:" + info);
    }


    /**
     * Does nothing before init or when the constructor returned without permission. Otherwise it
     * requests updates for every provider again and re-attaches the NMEA listener when the stored
     * setting is NMEA.
     */
    public static void resume(Context context) {
        if (instance == null || locationManager == null) {
            return ;
        }
        instance.requestUpdates(locationManager);
        int locationSourceIndex = NaviSettings.SystemLocation.getSystemLocationIndex(context);
        SystemLocationType currGpsSource = SystemLocationType.values()[locationSourceIndex];
        if (currGpsSource == SystemLocationType.NMEA) {
            instance.setGpsSourceToNmea(context);
        }
    }

    /**
     * Only tells the engine GPS is inactive; listeners stay registered.
     */
    public void deactivate() {
        EngineApi.setGpsNotActive();
    }

}
