package helper

import android.content.Context

import androidx.documentfile.provider.DocumentFile

import java.io.File

/** Copies a folder that the user picked (a document tree) into the app's own storage. */
object DataFolderCopier {

    /** True when every file of the tree was copied. */
    fun copy(context: Context, folder: DocumentFile): Boolean {
        val name = folder.name ?: return false
        val target = File(DataDirectoryHelper.getInstance(context).getAppDataPath(context), name)
        return copyTree(context, folder, target)
    }

    private fun copyTree(context: Context, source: DocumentFile, target: File): Boolean {
        if (source.isDirectory) {
            if (!target.isDirectory && !target.mkdirs()) return false
            var copied = true
            for (child in source.listFiles()) {
                val childName = child.name ?: continue
                copied = copyTree(context, child, File(target, childName)) && copied
            }
            return copied
        }
        val input = context.contentResolver.openInputStream(source.uri) ?: return false
        input.use { stream -> target.outputStream().use { stream.copyTo(it) } }
        return true
    }
}
