package voice

/** Answers of the voice-command helper. */
object VoiceRecognizer {

    interface ResultListener {
        /** [responseRes] is the ordinal of the recognised command, -1 for none; [jsonResponse] the phrase heard. */
        fun onResult(responseRes: Int, jsonResponse: String?)
    }
}
