/*
 * Checks whether the map data folder exists and reports the answer through a callback. It also
 * builds a confirmation dialog whose delete button removes that folder tree, files before folders.
 * Both buttons end in the same onConfirm callback.
 */
package com.tortafen.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.api.device.ProgressDialogs;
import com.tortafen.naviking.std.R;

import java.io.File;

public class N3DatabaseUtils {

    /**
     * Runs synchronously on the calling thread. Exactly one callback fires, chosen by whether the
     * map folder exists.
     */
    public static void checkN3Database(final Context c, DatabaseCheckCallback callback) {
        if (hasDatabase(c)) {
            callback.onAvailable();
        } else {
            callback.onUnavailable();
        }
    }

    private static boolean hasDatabase(final Context c) {
        return DataDirectoryHelper.hasNaviKingMapFolder(c);
    }

    /**
     * Returns the builder without showing it, so the caller must call create() or show(). Both
     * buttons end in onConfirm, so the caller cannot tell delete from keep. The deletion runs on
     * the click thread before the callback fires.
     */
    public static AlertDialog.Builder buildDeleteDialog(final Context c, final DeleteConfirmCallback callback) {
        final AlertDialog.Builder builder = ProgressDialogs.createAlertDialogBuilder(
                c, c.getString(R.string.dialog_delete_n3_database_title), c.getString(R.string.dialog_delete_n3_database_msg));
        builder.setPositiveButton(c.getString(R.string.dialog_delete_n3_database_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatabase(c);
                callback.onConfirm();
            }
        });
        builder.setNegativeButton(c.getString(R.string.dialog_delete_n3_database_not_to_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss the dialog without a choice.
        // This makes sure onConfirm is always reached.
        return builder.setCancelable(false);
    }

    private static void deleteDatabase(final Context c) {
        File f = new File(DataDirectoryHelper.getNaviKingMapPath(c));
        deleteRecursively(f);
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete() fails on a
     * non-empty directory. listFiles() returns null on an I/O error, and each delete result is
     * ignored, so failures pass silently.
     */
    private static void deleteRecursively(File f) {
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File child : children)
                deleteRecursively(child);
        }

        f.delete();
    }

    public interface DatabaseCheckCallback {
        void onAvailable();
        void onUnavailable();
    }

    public interface DeleteConfirmCallback {
        void onConfirm();
    }
}
