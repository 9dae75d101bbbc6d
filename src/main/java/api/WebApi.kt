package api

import android.content.Context
import android.provider.Settings

import com.android.vending.licensing.AESObfuscator
import com.android.vending.licensing.LicenseChecker
import com.android.vending.licensing.LicenseCheckerCallback
import com.android.vending.licensing.ServerManagedPolicy
import com.tortafen.json.WebAgent
import com.tortafen.model.LicenseRequest
import com.tortafen.model.PromoResult
import com.tortafen.model.reservation.ReservationQuery
import com.tortafen.naviking.std.R
import com.tortafen.request.BaseRequest
import com.tortafen.request.EmptyDataRequest

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * The web operations of the Kotlin screens and workers.
 */
object WebApi {

    /**
     * Claims the member's promotion on the vendor web API (op GetPromotion). The answer's first
     * output_data entry names the page where the offer is used; null when the call fails.
     */
    fun fetchPromotion(context: Context): PromoResult? {
        val json = WebAgent.callApi(context, EmptyDataRequest(), "GetPromotion") ?: return null
        val data = runCatching { JSONObject(json).optJSONArray("output_data")?.optJSONObject(0) }.getOrNull()
        return PromoResult(data?.optString("url")?.ifEmpty { null })
    }

    object Reservation {

        /**
         * Asks the vendor web API (op GetReservationStatus) for the status of each reservation, one
         * output_data entry each in the same order; null when the call fails.
         */
        @JvmStatic
        fun getStatus(context: Context, queries: List<ReservationQuery>): String? {
            val request = object : BaseRequest() {
                override fun toJson(): String = JSONObject().put("input_code", inputCode)
                    .put("input_datas", JSONArray(queries.map { it.toJson() })).toString()
            }
            return WebAgent.callApi(context, request, "GetReservationStatus")
        }
    }

    object LicenseApi {

        /** Licence server answers, as the Play licensing library numbers them. */
        const val LICENSED = 0x0
        const val NOT_LICENSED = 0x1
        const val ERROR = 0x101

        /**
         * Hands the licence answer to the licence server and returns the server's verdict. The
         * server answers on the main thread.
         */
        suspend fun process(context: Context, request: LicenseRequest): Int = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                val payload = request.payload
                val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                val policy = ServerManagedPolicy(
                    context,
                    AESObfuscator(payload.signedData.toByteArray(), payload.packageName, deviceId)
                )
                val checker = LicenseChecker(context, policy, context.getString(R.string.market_id))
                continuation.invokeOnCancellation { checker.onDestroy() }
                checker.checkAccess(object : LicenseCheckerCallback {
                    override fun allow() = continuation.resume(LICENSED)

                    override fun dontAllow() = continuation.resume(NOT_LICENSED)

                    override fun applicationError(errorCode: LicenseCheckerCallback.ApplicationErrorCode) =
                        continuation.resume(ERROR)
                })
            }
        }
    }
}
