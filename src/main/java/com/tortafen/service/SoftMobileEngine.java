package com.tortafen.service;

import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;

import kr.co.evvovo.engine.wrap.WrapString;

/**
 * Binder interface that a licensed partner app gets from the engine service: route planning,
 * guidance with a timer callback, GPS positions, and remaining time, distance and ETA texts. The
 * Stub answers in the service's process; its method order is the partner's.
 */
public interface SoftMobileEngine extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements SoftMobileEngine {
        private static final String DESCRIPTOR = "com.tortafen.service.SoftMobileEngine";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The service's own Stub, or null for a binder of another process. */
        public static SoftMobileEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof SoftMobileEngine) {
                return (SoftMobileEngine) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    int getStatus() throws RemoteException;

    int getProgress() throws RemoteException;

    int getErrorCode() throws RemoteException;

    int getRouteState() throws RemoteException;

    boolean planRouteAdvanced(String sessionId, float targetX, float targetY, int route, boolean search, WrapString message, RoutePlanCallback callback) throws RemoteException;

    boolean planRoute(String sessionId, float targetX, float targetY, int course, WrapString message, RoutePlanCallback callback) throws RemoteException;

    String getEngineVersion() throws RemoteException;

    String getEngineId() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getSessionId() throws RemoteException;

    boolean setGuidanceEnabled(boolean enabled) throws RemoteException;

    boolean isRouteActive() throws RemoteException;

    boolean isEngineRunning() throws RemoteException;

    void stop() throws RemoteException;

    void cancelGuidance() throws RemoteException;

    void resumeGuidance() throws RemoteException;

    void setLocation(Location location) throws RemoteException;

    void pauseGuidance() throws RemoteException;

    void start() throws RemoteException;

    void startGuidance(int mapWidth, int mapHeight, int displayResolutionId, float fps, UpdateTimerCallback callback) throws RemoteException;
}
