package speech

import android.content.Context
import com.tortafen.naviking.std.R
import recognizer.PromptBuilder

/** The voice screen's spoken prompts. Prompts that ask for an answer end with the beep. */
class VoiceController(private val context: Context) {

    private val tts = TtsPlayer(context)

    fun speak(text: String, callback: TtsPlayer.VoiceCallback) = tts.speak(0, text, false, callback)

    fun promptWelcome(context: Context, text: String, callback: TtsPlayer.VoiceCallback) = ask(text, callback)

    fun promptMultipleResults(context: Context, name: String, callback: TtsPlayer.VoiceCallback) =
        ask(name + context.getString(R.string.vr_go_or_next), callback)

    fun promptSingleResult(context: Context, name: String, callback: TtsPlayer.VoiceCallback) =
        ask(name + context.getString(R.string.vr_go_or_reinput), callback)

    fun promptGoodbye(context: Context, callback: TtsPlayer.VoiceCallback) =
        tell(context.getString(R.string.vr_tts_hint_voice_null_bye), callback)

    fun promptDestOnly(context: Context, callback: TtsPlayer.VoiceCallback) =
        ask(context.getString(R.string.vr_dest_setting), callback)

    fun promptFullRoute(context: Context, callback: TtsPlayer.VoiceCallback) =
        ask(context.getString(R.string.vr_speak_replace_dest), callback)

    fun promptHome(context: Context, callback: TtsPlayer.VoiceCallback) =
        tell(context.getString(R.string.vr_navigation_to_home), callback)

    fun promptOffice(context: Context, callback: TtsPlayer.VoiceCallback) =
        tell(context.getString(R.string.vr_navigation_to_office), callback)

    fun promptDestination(context: Context, name: String, callback: TtsPlayer.VoiceCallback) =
        tell(context.getString(R.string.vr_goto_poi, name), callback)

    fun promptExtendDest(context: Context, callback: TtsPlayer.VoiceCallback) =
        tell(context.getString(R.string.vr_extend_dest), callback)

    fun promptAddWaypoint(context: Context, callback: TtsPlayer.VoiceCallback) =
        tell(context.getString(R.string.vr_add_waypoint), callback)

    fun promptReplaceDest(context: Context, callback: TtsPlayer.VoiceCallback) =
        tell(context.getString(R.string.vr_replace_dest), callback)

    /** A prompt that keeps listening ends with the beep. */
    fun playPrompt(prompt: PromptBuilder.Prompt, callback: TtsPlayer.VoiceCallback) =
        tts.speak(prompt.code, prompt.message, !prompt.finishing, callback)

    fun stop() = tts.stop()

    fun release() = tts.release()

    private fun ask(text: String, callback: TtsPlayer.VoiceCallback) = tts.speak(0, text, true, callback)

    private fun tell(text: String, callback: TtsPlayer.VoiceCallback) = tts.speak(0, text, false, callback)
}
