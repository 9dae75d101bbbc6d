package com.tortafen.android11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.tortafen.Android11StorageActivity;
import com.tortafen.OpeningActivity;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.auther.LicenseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** The map folder that the user picks in the system folder picker is copied into the app's storage. */
@RunWith(RobolectricTestRunner.class)
public class Android11StorageActivityTest {
    private static final String AUTHORITY = "com.android.externalstorage.documents";

    @Test
    public void copiesThePickedDataFolder() throws Exception {
        String mapName = RuntimeEnvironment.getApplication().getString(R.string.EVVOVO_FOLDER_MAP);
        Android11StorageActivity activity = openWithAMapFolder(mapName);
        AlertDialog tips = startMovingAndAgree(activity);

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + mapName);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        for (int i = 0; i < 300 && (ShadowAlertDialog.getLatestAlertDialog() == tips
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            idle();
            Thread.sleep(20);
        }
        File copied = new File(activity.getExternalFilesDir(null), mapName + "/roads.db");
        assertTrue(copied.exists());
        assertEquals("roads", new String(Files.readAllBytes(copied.toPath())));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Android11 data moving success"));
    }

    /** A picked folder that cannot be copied hides the wait dialog and claims no success. */
    @Test
    public void failedCopyHidesTheWaitAndClaimsNoSuccess() throws Exception {
        String mapName = RuntimeEnvironment.getApplication().getString(R.string.EVVOVO_FOLDER_MAP);
        Android11StorageActivity activity = openWithAMapFolder(mapName);
        assertTrue(new File(activity.getExternalFilesDir(null), mapName).createNewFile());
        AlertDialog tips = startMovingAndAgree(activity);

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + mapName);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        for (int i = 0; i < 300 && (ShadowAlertDialog.getLatestAlertDialog() == tips
                || ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest instanceof ProgressDialog);
        assertFalse(latest.isShowing());
    }

    /** Puts a map folder with one file on the shared storage and opens the screen. */
    private static Android11StorageActivity openWithAMapFolder(String mapName) throws Exception {
        File map = new File(Environment.getExternalStorageDirectory(), mapName);
        map.mkdirs();
        try (FileWriter w = new FileWriter(new File(map, "roads.db"))) { w.write("roads"); }
        Robolectric.setupContentProvider(SharedStorage.class, AUTHORITY);
        return Robolectric.buildActivity(Android11StorageActivity.class).setup().get();
    }

    /** Starts the move and agrees to its tips; the tips dialog is returned. */
    private static AlertDialog startMovingAndAgree(Android11StorageActivity activity) throws Exception {
        Method start = Android11StorageActivity.class.getDeclaredMethod("startMovingData");
        start.setAccessible(true);
        start.invoke(activity);
        idle();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return tips;
    }

    /** A licensed start that finds map data left in shared storage opens the move first. */
    @Test
    public void licensedStartWithDataInSharedStorageOpensTheMove() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        new File(Environment.getExternalStorageDirectory(), app.getString(R.string.EVVOVO_FOLDER_MAP)).mkdirs();
        LicenseHelper.grantLicense();
        try {
            OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
            idle();
            assertEquals(Android11StorageActivity.class.getName(),
                    shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
        } finally {
            LicenseHelper.setLicensed(false);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shared storage as the system's documents provider serves it: document ids "primary:path". */
    public static class SharedStorage extends ContentProvider {
        private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

        private static File file(String id) {
            return new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
        }

        private static void row(MatrixCursor cursor, String id) {
            File f = file(id);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE)
                    .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            String id = DocumentsContract.getDocumentId(uri);
            if ("children".equals(uri.getLastPathSegment())) {
                for (String name : file(id).list()) row(cursor, id + "/" + name);
            } else {
                row(cursor, id);
            }
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
