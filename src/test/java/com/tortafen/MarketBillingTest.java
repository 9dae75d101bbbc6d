package com.tortafen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying the voice pack through the store's in-app billing: nothing is paid here, so nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class MarketBillingTest {

    @Test
    public void unpaidPurchaseEndsWithoutTheVoicePack() {
        DataDirectoryHelper.initFolderNames(RuntimeEnvironment.getApplication());
        NaviKing host = Scenes.start();
        MarketBilling billing = Robolectric.buildActivity(MarketBilling.class).setup().get();
        assertTrue(billing.isFinishing());
        assertFalse(PurchaseManager.checkPurchaseItem(host, PurchaseManager.getPurchaseDatas(host).get(0)));
    }
}
