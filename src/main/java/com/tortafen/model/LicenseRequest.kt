package com.tortafen.model

/**
 * A licence answer to be checked on the web: the Play licensing response code, its signed data
 * and signature, and the app that received it.
 */
class LicenseRequest(val payload: Payload) {

    class Payload(
        val responseCode: Int,
        val signedData: String,
        val signature: String,
        val packageName: String,
        val versionCode: String
    )
}
