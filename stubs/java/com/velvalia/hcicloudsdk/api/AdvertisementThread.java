// Stand-in for the cloud speech SDK's advertisement thread: no ad service, it ends at once.
package com.velvalia.hcicloudsdk.api;

import android.content.Context;

public class AdvertisementThread extends Thread {
    public AdvertisementThread(Context context, AdvertisementInfo info) {
        super("TxAdvertisement");
    }
}
