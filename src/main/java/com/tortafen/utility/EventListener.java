package com.tortafen.utility;

import android.os.Bundle;

/**
 * Each callback gets the actionId of the operation it reports on.
 */
public interface EventListener {

    public void onResult(int actionId, Bundle data);
    public void onStatus(int actionId);
    public void onProgress(int actionId, Bundle data);
    public void onStart(int actionId, Bundle data);
    public void onFinish(int actionId, Bundle data);
    public void onFailure(int actionId, Bundle data);

}
