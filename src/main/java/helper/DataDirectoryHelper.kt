package helper

import android.content.Context
import android.os.Environment

/**
 * The data folders as the storage move sees them: their names come from the app's folder
 * settings (com.tortafen.utility.DataDirectoryHelper), and they lay under the shared storage
 * root before Android 11.
 */
class DataDirectoryHelper private constructor(context: Context) {

    val FOLDER_NAME_MAP: String
    val FOLDER_NAME_USER_DATA: String
    val FOLDER_NAME_USER_DATA_MOVED: String

    init {
        com.tortafen.utility.DataDirectoryHelper.initFolderNames(context)
        FOLDER_NAME_MAP = com.tortafen.utility.DataDirectoryHelper.mapFolderName
        FOLDER_NAME_USER_DATA = com.tortafen.utility.DataDirectoryHelper.userDataFolderName
        FOLDER_NAME_USER_DATA_MOVED = FOLDER_NAME_USER_DATA + "_moved"
    }

    /** The shared storage root, where the old map and user-data folders lie. */
    @Suppress("DEPRECATION")
    fun getDataRootPath(context: Context): String = Environment.getExternalStorageDirectory().absolutePath

    /** The app's own storage, where the moved folders go. */
    fun getAppDataPath(context: Context): String =
        com.tortafen.utility.DataDirectoryHelper.getAppFilesPath(context)

    companion object {
        @Volatile
        private var instance: DataDirectoryHelper? = null

        fun getInstance(context: Context): DataDirectoryHelper =
            instance ?: synchronized(this) {
                instance ?: DataDirectoryHelper(context.applicationContext).also { instance = it }
            }
    }
}
