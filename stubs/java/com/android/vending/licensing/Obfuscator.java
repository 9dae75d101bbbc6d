// Stand-in for the Play licensing library's obfuscator type (LVL, not served).
package com.android.vending.licensing;

public interface Obfuscator {
}
