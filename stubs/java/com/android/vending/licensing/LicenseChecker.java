// Stand-in for the Play licensing library's checker (LVL, not served): its licence server always refuses.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    /** Answers on the main thread, as a reply from the licence server would come: not licensed. */
    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        pending = new Runnable() {
            @Override
            public void run() {
                callback.dontAllow();
            }
        };
        handler.post(pending);
    }

    /** Drops an answer that has not been delivered yet. */
    public synchronized void onDestroy() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
