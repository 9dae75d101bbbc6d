// Stand-in for the local speech SDK's lexicon manager (native): a handle only.
package com.prilaren.engine;

public class Lexicon {
    public static int Create() {
        return 1;
    }

    public static void Destroy(int lexicon) {
    }
}
