package speech

import android.content.Context
import com.tortafen.vr.PlayListener
import com.tortafen.vr.VrPlayer

/** Speaks a text through the voice player and reports its end once. */
class TtsPlayer(context: Context) {

    interface VoiceCallback {
        fun onComplete(code: Int, message: String?)
    }

    private val player = VrPlayer.getInstance(context)
    private var callback: VoiceCallback? = null

    init {
        player.setListener(object : PlayListener {
            override fun onPlayStatus(status: Int, text: String?) {
                val done = callback
                callback = null
                done?.onComplete(status, text)
            }

            override fun onPlayFinished(isCompleted: Boolean) {}
        })
    }

    /** A prompt started while another plays replaces it; the replaced one reports no end. */
    fun speak(code: Int, text: String, beep: Boolean, callback: VoiceCallback?) {
        this.callback = callback
        player.play(code, text, "", false, beep)
    }

    fun stop() {
        callback = null
        player.stop()
    }

    fun release() {
        stop()
        player.setListener(null)
    }
}
