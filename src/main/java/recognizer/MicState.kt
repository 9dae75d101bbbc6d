package recognizer

/** Whether the microphone is listening, and the last recogniser error. */
object MicState {

    @Volatile
    var isListening = false
        private set

    @Volatile
    var lastError = 0
        private set

    fun setListening(listening: Boolean) {
        isListening = listening
        if (listening) lastError = 0
    }

    fun setError(code: Int) {
        lastError = code
        isListening = false
    }
}
