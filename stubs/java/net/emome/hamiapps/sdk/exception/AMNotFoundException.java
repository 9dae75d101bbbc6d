// Stand-in for the carrier store SDK's error (not served): the store application is not installed.
package net.emome.hamiapps.sdk.exception;

public class AMNotFoundException extends Exception {
}
