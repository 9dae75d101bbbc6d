package helper

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView

/** Two-button message dialogs of the Kotlin screens. */
object DialogAgentKtWrapper {

    fun getAlertDialog(
        context: Context,
        message: String,
        positiveRes: Int,
        negativeRes: Int,
        onPositive: (DialogInterface, Int) -> Unit,
        onNegative: (DialogInterface, Int) -> Unit,
        cancelable: Boolean
    ): AlertDialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(positiveRes, onPositive)
        .setNegativeButton(negativeRes, onNegative)
        .setCancelable(cancelable)
        .create()

    /** The message's links can be tapped. */
    fun getLinkAlertDialog(
        context: Context,
        message: SpannableString,
        positiveRes: Int,
        negativeRes: Int,
        onPositive: (DialogInterface, Int) -> Unit,
        onNegative: (DialogInterface, Int) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positiveRes, onPositive)
            .setNegativeButton(negativeRes, onNegative)
            .create()
        dialog.setOnShowListener {
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        }
        return dialog
    }
}
