// Stand-in for the cloud speech SDK's push thread: the push service is not rebuilt, it ends at once.
package com.velvalia.hcicloudsdk.api;

import android.content.Context;

public class PushThread extends Thread {
    public PushThread(Context context, PushInfo info) {
        super("TxPush");
    }
}
