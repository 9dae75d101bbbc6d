package com.tortafen.navi;

import com.tortafen.NaviKing;

/**
 * The probe-speed upload thread under the name the legacy navigation uses; it runs on the host
 * screen's context.
 */
public class UploadTMCThread extends UploadTmcThread {
    public UploadTMCThread() {
        super(NaviKing.getInstance());
    }
}
