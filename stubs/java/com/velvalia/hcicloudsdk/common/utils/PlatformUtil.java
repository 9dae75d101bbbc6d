// Replacement for the cloud speech SDK's platform helper: a random nonce string.
package com.velvalia.hcicloudsdk.common.utils;

import java.util.UUID;

public class PlatformUtil {
    public static String randomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
