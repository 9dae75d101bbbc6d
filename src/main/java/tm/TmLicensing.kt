package tm

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The carrier promotion ("TM" offers) is open to subscribers of that carrier, known by the SIM's
 * operator code.
 */
class TmLicensing private constructor() {

    fun isAvailable(context: Context): Boolean {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephony?.simOperator == OPERATOR
    }

    companion object {
        private const val OPERATOR = "46697"
        private val instance = TmLicensing()

        @JvmStatic
        fun getInstance(): TmLicensing = instance
    }
}
