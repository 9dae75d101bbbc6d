package recognizer

import android.content.Context
import com.tortafen.naviking.std.R

/** Builds the spoken status prompt (message) and its on-screen hint for a status code. */
object PromptBuilder {

    class Prompt(val code: Int, val message: String, val hint: String, val finishing: Boolean)

    /**
     * 1: nothing heard; 3: no usable destination; 5: already the destination or via point;
     * 8: no home stored; 11: no office stored; any other: nothing recognised. When the screen is
     * about to close, the message is the goodbye instead.
     */
    fun build(context: Context, action: Int, shouldFinish: Boolean): Prompt {
        val (message, hint) = when (action) {
            1 -> R.string.vr_tts_hint_voice_null to R.string.vr_tts_hint_voice_null_speak_again
            3 -> R.string.vr_tts_hint_voice_addr_not_complex to R.string.vr_tts_hint_voice_addr_not_complex2
            5 -> R.string.vr_tts_hint_voice_target_exist to R.string.vr_tts_hint_voice_target_exist2
            8 -> R.string.vr_tts_hint_voice_home_not_set to R.string.vr_tts_hint_voice_home_not_set2
            11 -> R.string.vr_tts_hint_voice_office_not_set to R.string.vr_tts_hint_voice_office_not_set2
            else -> R.string.vr_tts_hint_voice_recong_no_result to R.string.vr_tts_hint_voice_recong_no_result2
        }
        val text = if (shouldFinish) context.getString(R.string.vr_tts_hint_voice_null_bye) else context.getString(message)
        return Prompt(action, text, context.getString(hint), shouldFinish)
    }
}
