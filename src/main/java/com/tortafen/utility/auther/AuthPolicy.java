/*
 * Reports whether the auth policy applies; isEnabled always returns false.
 */
package com.tortafen.utility.auther;

public class AuthPolicy {

    public static boolean isEnabled() {
        return false;
    }
}
