// Stand-in for the cloud speech SDK's "key=value,key=value" configuration string.
package com.velvalia.hcicloudsdk.common.asr;

import java.util.LinkedHashMap;
import java.util.Map;

public class AsrConfig {
    protected final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void parseStringConfig(String config) {
        params.clear();
        if (config == null) return;
        for (String pair : config.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }

    public String getStringConfig() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
