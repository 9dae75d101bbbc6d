package command

/** Callbacks of a listening session. */
object VoiceRecognizer {

    interface VoiceCallbacks {
        fun onResponse(response: String)
        fun onIdle()
        fun onListening()
        fun onResult(response: String)
        fun onCancel()
        fun onError(code: Int)
        fun onRmsChanged(rmsdB: Float)
    }
}
