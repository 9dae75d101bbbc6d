package com.tortafen.service;

import android.app.Activity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.NaviServiceHelper;

/**
 * Receives the engine service's binding for EngineService.bindEngineService: message 1 carries
 * the binder, which becomes EngineApi's engine and learns the screen, the process and the close
 * callback; message 0, the lost binding, clears EngineApi's engine. The close callback finishes
 * the activity that bound the service.
 */
public class EngineConnectionHandler extends Handler {
    private final Activity activity;

    public EngineConnectionHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                EngineAidl engine = EngineAidl.Stub.asInterface((IBinder) msg.obj);
                EngineApi.setEngine(engine);
                if (engine != null) {
                    NaviServiceHelper.registerEngine(engine, activity,
                            new EngineCommandCallback.EngineCommandCallbackStub() {
                                @Override
                                public void onCommandReceived() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.finish();
                                        }
                                    });
                                }
                            });
                }
                break;
            }
            case 0:
                EngineApi.clearEngine();
                break;
        }
        super.handleMessage(msg);
    }
}
