package com.tortafen.utility.auther;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member-account licence: the server's answer passes only with a key this device computes itself. */
@RunWith(RobolectricTestRunner.class)
public class MemberLicenseTest {

    @Test
    public void serverAnswerWithoutAMatchingKeyIsNoLicence() throws Exception {
        LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final StringBuilder events = new StringBuilder();
        LicenseChecker2.runLicenseCheck(RuntimeEnvironment.getApplication(), new LicenseCallback() {
            @Override
            public void onLicensePassed() {
                events.append("passed ");
            }

            @Override
            public void onLicenseRejected() {
                events.append("rejected ");
            }

            @Override
            public void onCheckStarted() {
                events.append("started ");
            }

            @Override
            public void onCheckFinished() {
                events.append("finished");
            }

            @Override
            public void onLicenseFailed(int statusCode) {
                events.append("failed ");
            }
        });
        for (int i = 0; i < 100 && !events.toString().endsWith("finished"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("started failed finished", events.toString());
        assertFalse(LicenseChecker2.isMemberPermitted(RuntimeEnvironment.getApplication()));
    }
}
