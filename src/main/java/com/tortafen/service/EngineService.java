/*
 * Android service that hosts the navigation engine. Binding returns an authorized binder for
 * callers recognized by SoftMobileHelper and a binder from EngineBinderFactory for everyone else.
 * initEngine sets up the engine once, sendLocationToEngine passes location fixes to it, and
 * notifyRouteEvent relays route events to a registered routing callback and replays avoidances.
 * The engine flag, listener, callbacks and route state are all static, so every instance shares
 * them. onDestroy resets the update timer and clears the initialized flag, so the next initEngine
 * call runs the full setup again.
 */
package com.tortafen.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tortafen.MyApplication;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.SoftMobileHelper;

import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.evvovo_listener;

public class EngineService extends Service {
    private static evvovo_listener engineListener;
    static boolean engineInitialized;
    private static EngineRoutingHandlerCallBack routingCallback;
    private static EngineCommandCallback commandCallback;
    /**
     * -1 marks that no route state has been set; resetRouteState returns it to this value.
     */
    private static int routeState = -1;

    @Override
    public void onCreate() {
        Log.v("EngineService", "onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("EngineService", "onBind()");
        if (SoftMobileHelper.isBoundFromSoftMobile(intent)) {
            return getAuthorizedBinder();
        } else {
            return EngineBinderFactory.createBinder(this);
        }
    }

    /**
     * Returns null when authorization fails, so that caller receives no binder.
     */
    IBinder getAuthorizedBinder() {
        if (SoftMobileHelper.isAuthSuccess(NaviEngineBridge.getAuthState(getApplicationContext()))) {
            return NaviEngineBridge.createEngineCallback(this);
        } else {
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("EngineService", "onUnbind()");
        // Returning true makes the system call onRebind, not onBind, for later binds, so onBind's
        // choice of binder is skipped on those binds.
        return true;
    }

    @Override
    public void onDestroy() {
        resetEngine();
        Log.v("EngineService", "onDestroy()");
        super.onDestroy();
    }

    /**
     * Zeroing the countdown and clearing the flag lets a later initEngine run the full setup
     * again.
     */
    private void resetEngine() {
        EngineUpdateTimer.setCountdown(0);
        engineInitialized = false;
        EngineUpdateTimer.clearCallback();
        EngineUpdateTimer.reset();
        EngineHelper.logRemoteCall("resetValue");
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v("EngineService", "onRebind()");
    }

    @Override
    public int onStartCommand(Intent arg0, int flags, int startId) {
        Log.v("EngineService", "onStartCommand()");
        // The system does not recreate the service after killing it unless a new start request
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.v("EngineService", "onTaskRemoved()");
        // Removing the app's task stops the service.
        stopSelf();
    }

    void exitEngine() {
        EngineUpdateTimer.cancelTimers();
        stopSelf();
        // The timers are canceled and a stop is requested before the process is ended.
        EngineHelper.killProcess();
    }

    public void initEngine(int screenWidth, int screenHeight, int dpi,
                           float pixelPerCm) {
        // Once initialization has succeeded, further calls do nothing. A failed call leaves the
        // flag false, so the next call tries again.
        if (engineInitialized) {
            return;
        }
        engineListener = SoundHelper.createEngineListener(getApplicationContext());
        engineInitialized =
                EngineHelper.initEngine(getApplicationContext(), engineListener, dpi, pixelPerCm, screenWidth, screenHeight) == 0;
    }

    void sendLocationToEngine(Location location) {
        if (location == null) {
            return;
        }
        // Provider is 1 for GPS or NMEA fixes and 0 otherwise. Each GPS or NMEA fix sets the
        // countdown back to 5 and the GPS state active, and the current countdown goes to the
        // engine with every fix.
        int provider = LocationService.isGpsOrNmeaProvider(location.getProvider()) ? 1 : 0;
        if (provider != 0) {
            EngineUpdateTimer.setCountdown(5);
            EngineUpdateTimer.setGpsActive(1);
        }
        // Speed, bearing and accuracy are floats widened to double. The engine takes provider,
        // countdown, speed, bearing, longitude, latitude, accuracy and altitude, in that order.
        double speed = location.getSpeed();
        double bearing = location.getBearing();
        double lon = location.getLongitude();
        double lat = location.getLatitude();
        double altitude = location.getAltitude();
        double accuracy = location.getAccuracy();
        evvovo_api.GPS_Android_SetInfo(provider,
                EngineUpdateTimer.getCountdown(), speed, bearing, lon, lat,
                accuracy, altitude);
    }

    /**
     * Calls the routing callback first. If that callback throws RemoteException, the method exits
     * before avoidances are applied and the event is logged.
     */
    public static void notifyRouteEvent(int routeEvent)
            throws RemoteException {
        if (routingCallback != null) {
            routingCallback.onRoutingEvent(routeEvent);
        }
        // Unknown codes give an empty label, which is still logged.
        String routeEventTag = EngineHelper.getCallbackName(routeEvent);

        switch (routeEvent) {
            case 2:
            case 4:
                // route start / re-route start: re-apply the avoidance settings
                EngineHelper.applyAvoidances();
            default:
                break;
        }
        DebugHelper.logDebug("EngineService", routeEventTag);
    }

    public static boolean isEngineInitialized() {
        return engineInitialized;
    }

    public void notifyCommandCallback() {
        // The engine-bound setting is cleared before the callback check, so it is cleared even
        // when no callback is registered.
        NaviSettings.setEngineHasBind(getApplicationContext(), false);
        if (commandCallback == null)
            return;
        try {
            // The call is skipped when the remote binder is dead; a RemoteException during the
            // call is only printed.
            if (commandCallback.asBinder().isBinderAlive()) {
                commandCallback.onCommandReceived();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getRouteState() {
        return routeState;
    }

    public void setRouteState(int routeState) {
        // Assigns the static field, so the value is shared by every instance.
        this.routeState = routeState;
    }

    public void resetRouteState() {
        this.routeState = -1;
    }

    public static void bindEngineService(MyApplication app, Activity activity,
                                         Handler handler) {
        Context context = app.getApplicationContext();
        ServiceConnection engineConnection =
                app.createEngineConnection(activity, context, handler);
        Intent intent = createIntent(context);
        // Binding with flags 0 does not create the service; startService creates it, and then the
        // connection receives its binder.
        app.bindService(intent, engineConnection, 0);
        app.startService(intent);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, EngineService.class);
    }

    /**
     * Static, so the callback registered last applies to every instance and to notifyRouteEvent.
     */
    protected void setRoutingCallback(EngineRoutingHandlerCallBack cb) {
        routingCallback = cb;
    }

    protected void setCommandCallback(EngineCommandCallback cb) {
        commandCallback = cb;
    }
}
