package voice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import com.tortafen.naviking.std.R

/**
 * Listens with the platform's speech recogniser and tells which command a phrase says, by the
 * command phrases of the app's resources.
 */
class VoiceCommandHelper(private val context: Context) {

    enum class Command(val phrases: Int) {
        INTRO(R.array.vr_go_next),
    }

    private var recognizer: SpeechRecognizer? = null

    fun startListening(activity: Activity, listener: VoiceRecognizer.ResultListener) {
        stop()
        val speech = SpeechRecognizer.createSpeechRecognizer(activity)
        recognizer = speech
        speech.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                val phrase = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                listener.onResult(commandOf(phrase), phrase)
            }

            override fun onError(error: Int) = listener.onResult(-1, null)

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        speech.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        )
    }

    fun stop() {
        recognizer?.destroy()
        recognizer = null
    }

    /** The ordinal of the first command one of whose phrases the text holds; -1 for none. */
    fun commandOf(phrase: String?): Int {
        if (phrase.isNullOrBlank()) return -1
        return Command.values().firstOrNull { command ->
            context.resources.getStringArray(command.phrases).any { phrase.contains(it) }
        }?.ordinal ?: -1
    }
}
