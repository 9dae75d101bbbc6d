/*
 * Extracts a zip archive into a folder on a worker thread and reports start, percent progress and
 * the outcome to a Listener. With a target entry name only that entry is written; otherwise every
 * entry is. Every output path is checked to stay inside the folder, and a byte count shared across
 * entries drives one progress figure for the whole job. Failures are caught, kept in hasError and
 * errorMessage, and turned into onError instead of onFinish on the main thread, while cancellation
 * is checked after each chunk and each entry.
 */
package com.tortafen.utility.zip;

import android.os.AsyncTask;
import android.util.Log;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractTask extends AsyncTask<Void, Integer, String> {
    private static final boolean DEBUG = DebugLog.isDebugEnabled();
    private static String TAG = "UnZip";
    String errorMessage;
    private Listener listener;
    /**
     * Highest percent published so far; progress is published only when it rises, so at most once
     * per percent.
     */
    long lastReportedPercent = 0;
    boolean hasError;
    /**
     * Bytes written across all entries, measured against totalBytes for the whole job.
     */
    long bytesDone = 0;
    long totalBytes = 0;
    String unzipFolder;
    String zipPath;
    String targetEntry;

    public ZipExtractTask(String zipSource, String unzipFolder, Listener listener) {
        this(zipSource, unzipFolder, null, listener);
    }

    public ZipExtractTask(String zipSource, String unzipFolder, String targetSourceName, Listener listener) {
        this.zipPath = zipSource;
        this.unzipFolder = unzipFolder;
        this.targetEntry = targetSourceName;
        this.listener = listener;
        this.hasError = false;
    }

    @Override
    protected String doInBackground(Void... params) {
        return runUnzip(params);
    }

    /**
     * Always returns the zip path; success or failure is signalled through hasError, which
     * onUnzipFinished reads.
     */
    protected String runUnzip(Void... params) {
        try {
            unzipAll();
        } catch (IOException e) {
            this.hasError = true;
            e.printStackTrace();
            // The message carries the exception text plus both paths and is handed to onError.
            this.errorMessage = e.toString() + "; mZipSourcePath:" + this.zipPath + ", mUnzipFolderPath:" + this.unzipFolder;
        } catch (Exception e) {
            this.hasError = true;
            e.printStackTrace();
            this.errorMessage = e.toString() + "; mZipSourcePath:" + this.zipPath + ", mUnzipFolderPath:" + this.unzipFolder;
        }
        return this.zipPath;
    }

    public boolean unzipAll() throws IOException {
        // The archive is closed in the finally block whether extraction succeeds or throws.
        ZipFile zipFile = new ZipFile(this.zipPath);
        try {
            if (this.targetEntry != null) {
                extractEntry(zipFile);
            } else {
                extractAll(zipFile);
            }
        } finally {
            zipFile.close();
        }
        return true;
    }

    void extractEntry(ZipFile zipFile) throws IOException {
        // A missing entry writes nothing and raises no error, so the task still ends with
        // onFinish.
        ZipEntry target = zipFile.getEntry(this.targetEntry);
        if (target != null) {
            if (DEBUG) {
                Log.v(TAG, "Unzip:Extracting: target is not null");
            }
            String targetPath = resolveEntryPath(target.getName());
            // Progress for a single entry is measured against that entry's own size.
            this.totalBytes = target.getSize();
            DirectoryUtils.prepareFile(targetPath);
            copyStream(new BufferedInputStream(zipFile.getInputStream(target)), new BufferedOutputStream(new FileOutputStream(targetPath)));
        }
    }

    void extractAll(ZipFile zipFile) throws IOException {
        // A first pass sums the sizes of file entries only, and a fresh enumeration then does the
        // extraction.
        totalBytes = totalSize(zipFile.entries());
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry != null) {
                long extractedSize = entry.getSize();
                String extractedFileName = entry.getName();
                String unzipItemPath = resolveEntryPath(extractedFileName);
                if (entry.isDirectory()) {
                    DebugLog.logDebug(TAG, "Extracting dir:" + extractedFileName);
                    DirectoryUtils.makeDirs(unzipItemPath);
                } else {
                    if (DebugLog.isDebugEnabled()) {
                        Log.v(TAG, "Extracting file: " + extractedFileName + ",size:" + extractedSize);
                    }
                    DirectoryUtils.prepareFile(unzipItemPath);
                    copyStream(new BufferedInputStream(zipFile.getInputStream(entry)), new BufferedOutputStream(new FileOutputStream(unzipItemPath)));
                }
            }
            // Cancellation is checked after each entry, so a running copy first ends at its own
            // check.
            if (isCancelled()) {
                break;
            }
        }
    }

    /**
     * The canonical joined path must equal, or lie under, the folder a file named in unzipFolder
     * would sit in, else IOException aborts the job; with /sdcard/map/, entry a/b.dat passes and
     * ../x, resolving to /sdcard/x, is rejected. unzipFolder is joined without a separator, and
     * the joined path, not the canonical one, is returned.
     */
    private String resolveEntryPath(String entryName) throws IOException {
        String path = this.unzipFolder + entryName;
        File base = new File(this.unzipFolder + "a").getAbsoluteFile().getParentFile().getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside of target folder: " + entryName);
        }
        return path;
    }

    long totalSize(Enumeration<? extends ZipEntry> _zipEntries) {
        long total = 0;
        while (_zipEntries.hasMoreElements()) {
            ZipEntry entry = _zipEntries.nextElement();
            if (entry != null && !entry.isDirectory()) {
                total += entry.getSize();
            }
        }
        return total;
    }

    /**
     * Copies in 4096-byte chunks until end of stream or cancellation, adding each chunk to
     * bytesDone and reporting progress; both streams are closed in the finally block, the input
     * quietly.
     */
    public void copyStream(BufferedInputStream is, BufferedOutputStream os) throws IOException {
        byte[] bytes = new byte[4096];
        try {
            if (bytes.length > 0) {
                while (true) {
                    int count = is.read(bytes, 0, bytes.length);
                    if (count < 0) {
                        break;
                    }
                    os.write(bytes, 0, count);
                    this.bytesDone += count;
                    reportProgress(this.bytesDone, this.totalBytes);
                    if (isCancelled()) {
                        break;
                    }
                }
            }
            os.flush();
        } finally {
            DeviceUtils.closeQuietly(is);
            os.close();
        }
    }

    void reportProgress(long done, long total) {
        // Percent of the whole job: with totalBytes 200000, 4096 bytes done gives 409600 / 200000
        // = 2.
        long now = (int) (done * 100 / total);
        if (now > this.lastReportedPercent) {
            this.lastReportedPercent = now;
            // Without a listener the percent is still tracked but nothing is published.
            if (this.listener != null) {
                DebugLog.logDebug(TAG, "onProgressReport:" + now);
                publishProgress(new Integer[]{Integer.valueOf((int) now)});
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onUnzipFinished(result);
    }

    protected void onUnzipFinished(String result) {
        super.onPostExecute(result);
        DebugLog.logDebug(TAG, "Unzip - onPostExecute:" + result + ",bHasUnzipException:" + this.hasError);
        if (this.hasError) {
            // Passes the zip path, the message and the file size AppUtils reports for that path.
            this.listener.onError(result, this.errorMessage, AppUtils.getFileSize(result));
        } else {
            this.listener.onFinish(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener must be non-null here and in the later callbacks, which call it without a
        // check.
        this.listener.onStart();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgressUpdate(values);
    }

    protected void reportProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        this.listener.onProgress(values[0]);
    }

    /**
     * A listener may take the failure and the start as onSucceed and onBegin, which onError and
     * onStart hand on to.
     */
    public interface Listener {
        default void onError(String zipPath, String errorMessage, long fileSize) {
            onSucceed(zipPath, errorMessage, fileSize);
        }

        /**
         * onFinish and onProgress have no default and must be implemented.
         */
        void onFinish(String zipPath);

        void onProgress(Integer percent);

        default void onStart() {
            onBegin();
        }

        default void onSucceed(String zipPath, String errorMessage, long fileSize) {
        }

        default void onBegin() {
        }
    }
}
