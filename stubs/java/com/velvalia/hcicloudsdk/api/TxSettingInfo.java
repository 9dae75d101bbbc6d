// Stand-in for the cloud speech SDK's account settings (push and ad service): always empty.
package com.velvalia.hcicloudsdk.api;

public class TxSettingInfo {
    private String appKey = "", developerKey = "", tid = "", eid = "", pushJson = "{}", advertisementJson = "{}";
    private boolean available;

    public boolean isAvailable() { return available; }
    public String getAppKey() { return appKey; }
    public String getDeveloperKey() { return developerKey; }
    public String getTid() { return tid; }
    public String getEid() { return eid; }
    public String getPushJson() { return pushJson; }
    public String getAdvertisementJson() { return advertisementJson; }

    public void UpdateAccountResult(TxSettingInfo info) {
        appKey = info.appKey;
        developerKey = info.developerKey;
        tid = info.tid;
        eid = info.eid;
        pushJson = info.pushJson;
        advertisementJson = info.advertisementJson;
        available = info.available;
    }
}
