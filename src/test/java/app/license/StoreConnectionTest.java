package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.license.error.BillingRequestException;
import app.license.error.LicenseQueryException;
import app.store.ipc.PlainTextHolder;
import app.store.ipc.PurchaseRecord;
import app.store.ipc.RestoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying through the carrier store: without the store application, or with an old one, nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class StoreConnectionTest {

    private static int restoreError(Context context) {
        final int[] error = {-1};
        new StoreConnection(context).sendRestoreRequest(new PlainTextHolder("restore"), new RestoreListener() {
            @Override
            public void onResult(String requestId, int errorCode) {
                error[0] = errorCode;
            }

            @Override
            public void onRestoreRequest(String requestId, PurchaseRecord[] records, boolean moreData) {
                fail("restored a purchase without a store");
            }
        });
        return error[0];
    }

    @Test
    public void requestsFailAsStoreMissingOrOutdated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, restoreError(context));
        try {
            StoreConnection.getPurchaseIntent(context, "com.tortafen.vr", 1);
            fail("purchase intent without a store");
        } catch (LicenseQueryException expected) {
        }

        PackageInfo store = new PackageInfo();
        store.packageName = LicenseConstants.AM_PACKAGE;
        store.versionCode = 12;
        shadowOf(context.getPackageManager()).installPackage(store);
        assertEquals(3, restoreError(context));
        try {
            StoreConnection.getPurchaseIntent(context, "com.tortafen.vr", 1);
            fail("purchase intent from an outdated store");
        } catch (BillingRequestException expected) {
        }
    }
}
