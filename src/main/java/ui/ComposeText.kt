package ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View

import java.io.File

/** Makes the first [word] of this text bold and a link to [url]; a tap hands the view intent to [open]. */
fun SpannableString.setBoldLink(word: String, url: String, open: (Intent) -> Unit) {
    val start = indexOf(word)
    if (start < 0) return
    val end = start + word.length
    setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = open(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * The document-tree address under which the folder picker opens at this folder of the shared
 * storage; null for a folder outside it.
 */
@Suppress("DEPRECATION")
fun File.toInitialUri(context: Context): Uri? {
    val root = Environment.getExternalStorageDirectory().absolutePath
    val path = absolutePath
    if (path != root && !path.startsWith("$root/")) return null
    val relative = path.removePrefix(root).trimStart('/')
    return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:$relative")
}
