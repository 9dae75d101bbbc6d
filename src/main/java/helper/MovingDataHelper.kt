package helper

import android.content.Context
import android.os.Build

import java.io.File

/**
 * Whether the data still waits to be moved into the app's storage (Android 11 and later), and the
 * user's choice to leave it where it is.
 */
object MovingDataHelper {

    private const val PREFS = "android11_storage"
    private const val KEY_IGNORED = "ignore_moving_data"

    fun ignoreMovingData(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_IGNORED, true).apply()
    }

    /** True on Android 11 and later while an old data folder is still in shared storage and the user has not declined. */
    fun isMovingNeeded(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_IGNORED, false)) return false
        val helper = DataDirectoryHelper.getInstance(context)
        val root = helper.getDataRootPath(context)
        return File(root, helper.FOLDER_NAME_MAP).exists() || File(root, helper.FOLDER_NAME_USER_DATA).exists()
    }
}
