package com.tortafen.api.device;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

/**
 * Reads the ids of the SIM cards in the first two slots; null for an empty slot or when the
 * phone-state permission is missing.
 */
public class HciEngine {

    private final Context context;

    private HciEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HciEngine getInstance(Context context) {
        return new HciEngine(context);
    }

    public String getSimId1() {
        return getSimId(0);
    }

    public String getSimId2() {
        return getSimId(1);
    }

    String getSimId(int slot) {
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = manager == null ? null : manager.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    if (info.getSimSlotIndex() == slot) {
                        return info.getIccId();
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
