// Stand-in for the carrier store SDK's error (not served): the store application must be updated.
package net.emome.hamiapps.sdk.exception;

public class AMNeedUpdateException extends Exception {
}
