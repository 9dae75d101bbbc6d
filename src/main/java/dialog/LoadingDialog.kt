package dialog

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.tortafen.naviking.std.R

/** A "please wait" dialog shown while data is copied; it cannot be cancelled by the user. */
class LoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val dialog = ProgressDialog(requireContext())
        dialog.isIndeterminate = true
        dialog.setMessage(getString(R.string.ui_dialog_body_msg_wait))
        return dialog
    }

    fun hide() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }
}
