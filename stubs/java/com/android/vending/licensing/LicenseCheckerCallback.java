// Stand-in for the Play licensing library's callback (LVL, not served): the checker's verdict.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    /** Errors of the app's own setup; the stand-in's server reports none. */
    enum ApplicationErrorCode {
    }
}
