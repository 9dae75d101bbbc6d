// Stand-in for the Play licensing library's AES obfuscator (LVL, not served): nothing here stores licence data to hide.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
