// Stand-in for the Play licensing library's policy (LVL, not served): keeps no grant, as the server grants none.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
