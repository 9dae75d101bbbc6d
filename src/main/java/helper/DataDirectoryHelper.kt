package helper

import android.content.Context
import android.os.Environment

import com.tortafen.naviking.std.R

/**
 * The data folders as the storage move sees them: named by the app's folder resources (as
 * com.tortafen.utility.DataDirectoryHelper names them), lying under the shared storage root
 * before Android 11 and moved into the app's own storage.
 */
class DataDirectoryHelper private constructor(context: Context) {

    val FOLDER_NAME_MAP: String = context.getString(R.string.EVVOVO_FOLDER_MAP)
    val FOLDER_NAME_USER_DATA: String = context.getString(R.string.EVVOVO_FOLDER_USER_DATA)
    val FOLDER_NAME_USER_DATA_MOVED: String = FOLDER_NAME_USER_DATA + "_moved"

    /** The shared storage root, where the old map and user-data folders lie. */
    @Suppress("DEPRECATION")
    fun getDataRootPath(context: Context): String = Environment.getExternalStorageDirectory().absolutePath

    /** The app's own storage, where the moved folders go. */
    fun getAppDataPath(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath

    companion object {
        @Volatile
        private var instance: DataDirectoryHelper? = null

        fun getInstance(context: Context): DataDirectoryHelper =
            instance ?: synchronized(this) {
                instance ?: DataDirectoryHelper(context.applicationContext).also { instance = it }
            }
    }
}
