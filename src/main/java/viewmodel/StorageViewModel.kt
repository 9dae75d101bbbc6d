package viewmodel

import androidx.lifecycle.ViewModel

/** Where the folder picking of the storage move stands. */
enum class FolderStep {
    START,
    SELECT_FOLDER_DB_FAIL,
    SELECT_FOLDER_DB_CANCEL,
}

/** Keeps the step of the storage move across the activity's re-creation. */
class StorageViewModel : ViewModel() {
    var step: FolderStep = FolderStep.START
}
