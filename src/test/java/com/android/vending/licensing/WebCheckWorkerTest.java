package com.android.vending.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import license.LicenseVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background licence check runs in WorkManager and the licence server's refusal fails it. */
@RunWith(RobolectricTestRunner.class)
public class WebCheckWorkerTest {
    @Test
    public void backgroundLicenceCheckIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());

        WebCheckWorker.Companion.startWorkerForStd(app);

        WorkInfo info = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WebCheckWorker").get().get(0);
            if (info.getState().isFinished()) break;
            Thread.sleep(20);
        }
        assertEquals(WorkInfo.State.FAILED, info.getState());
        // the verifier judged the server's answer (not an error on the way there)
        assertTrue(app.getSharedPreferences("web_license", 0).contains("licensed"));
        assertFalse(new LicenseVerifier().isEligible(app));
        assertFalse(WebCheckWorker.Companion.isCouponAvailable(app));
    }
}
