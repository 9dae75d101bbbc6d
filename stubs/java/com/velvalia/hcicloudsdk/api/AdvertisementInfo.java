// Stand-in for the cloud speech SDK's advertisement settings.
package com.velvalia.hcicloudsdk.api;

public class AdvertisementInfo {
    final String json;

    public AdvertisementInfo(String json) {
        this.json = json;
    }
}
