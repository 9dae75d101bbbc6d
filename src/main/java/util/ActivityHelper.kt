package util

import android.app.Activity
import android.media.AudioManager
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.tortafen.ui.BaseActivity

/** The window set-up that the app's screens share, for screens that are not a BaseActivity. */
object ActivityHelper {

    fun initWindow(activity: Activity) {
        BaseActivity.applyFullScreen(activity)
    }

    fun initScreen(activity: Activity) {
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
    }

    fun initActivity(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    /** While a long task runs, the screen stays on. */
    fun setProcessing(activity: Activity, processing: Boolean) {
        if (processing) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
