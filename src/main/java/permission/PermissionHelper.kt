package permission

import android.app.Activity
import android.view.WindowManager

/** Keeps the screen on while the microphone is in use. */
class PermissionHelper {

    var isActive = false
        private set

    fun setActive(activity: Activity, active: Boolean) {
        isActive = active
        if (active) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
