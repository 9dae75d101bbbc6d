package helper

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import com.tortafen.naviking.std.R

object DialogUtil {

    /** A message with one confirm button, which cannot be dismissed otherwise. */
    fun getMessageDialog(
        context: Context,
        title: String,
        message: String,
        onConfirm: (DialogInterface, Int) -> Unit
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.confirm, onConfirm)
        .setCancelable(false)
        .create()
}
