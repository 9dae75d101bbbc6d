/*
 * Holds six integer radio signal readings that Gson serializes under the SerializedName keys, and
 * the nested Parser builds them either as all zeros or from a space-separated "key=value" string.
 */
package com.tortafen.sdk.networkInfoCollection.model

import com.google.gson.annotations.SerializedName

class SignalInfo(
    @SerializedName("signal_strength")
    val signalStrength: Int,
    @SerializedName("lteEsrp")
    val rsrp: Int,
    @SerializedName("rsrq")
    val rsrq: Int,
    @SerializedName("rssnr")
    val snr: Int,
    @SerializedName("cqi")
    val cqi: Int,
    @SerializedName("timing_advance")
    val timingAdvance: Int
) {
    object Parser {

        @JvmField
        val instance = this

        fun empty(): SignalInfo {
            return SignalInfo(0, 0, 0, 0, 0, 0)
        }

        // Expects space-separated "key=value" tokens; the first token is skipped
        fun parse(string: String?): SignalInfo? {
            if (string == null) return null
            // Trailing empty tokens are dropped, but tokens 1 to 6 must still exist, otherwise
            // indexing throws; toInt throws on any non-integer value.
            val elements = string.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val ss = extractValue(elements[1]).toInt()
            val rsrp = extractValue(elements[2]).toInt()
            val rsrq = extractValue(elements[3]).toInt()
            val rssnr = extractValue(elements[4]).toInt()
            val cqi = extractValue(elements[5]).toInt()
            val ta = extractValue(elements[6]).toInt()
            return SignalInfo(ss, rsrp, rsrq, rssnr, cqi, ta)
        }

        fun extractValue(data: String): String {
            // Returns the text after the first '=', e.g. "rsrp=-95" gives "-95"; with no '=',
            // indexOf is -1 so the whole token is returned.
            return data.substring(data.indexOf("=") + 1, data.length)
        }
    }

    override fun toString(): String {
        return "SS=$signalStrength,Rsrp=$rsrp,Rsrq=$rsrq,mCqi=$cqi,Time=$timingAdvance"
    }
}
