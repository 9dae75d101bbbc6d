// Stand-in for the cloud speech SDK's push settings.
package com.velvalia.hcicloudsdk.api;

public class PushInfo {
    final String json;

    public PushInfo(String json) {
        this.json = json;
    }
}
