package license

import android.content.Context

import api.WebApi

/**
 * Judges the licence server's verdict and keeps the last one: coupons are offered only to a
 * licensed copy.
 */
class LicenseVerifier {

    fun verify(context: Context, verdict: Int): Boolean {
        val licensed = verdict == WebApi.LicenseApi.LICENSED
        prefs(context).edit().putBoolean(KEY_LICENSED, licensed).apply()
        return licensed
    }

    fun isEligible(context: Context): Boolean = prefs(context).getBoolean(KEY_LICENSED, false)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private companion object {
        const val PREFS = "web_license"
        const val KEY_LICENSED = "licensed"
    }
}
