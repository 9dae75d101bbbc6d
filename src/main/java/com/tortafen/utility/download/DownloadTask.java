/*
 * Downloads one URL into a temp folder on an AsyncTask background thread and can resume a partial
 * file across runs. doInBackground names the file from the Content-Disposition header or the URL.
 * It then decides whether to start afresh and compares the file with the total length saved in
 * shared preferences. getFile2 streams the body, with a Range header when resuming, appending to
 * the file and publishing progress. The expected total length and the last URL persist under
 * "NaviKing2_Settings", so a later task can resume. Results reach DownloadListener on the UI
 * thread: onDownloadFailed if the static failure flag was set, otherwise onDownloadFinished with
 * the path and completeness.
 */
package com.tortafen.utility.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownloadTask
        extends AsyncTask<String, Float, DownloadItem2> {
    private Context context;
    DownloadItem2 currentItem;
    DownloadListener listener;
    /**
     * Static, so it is shared by every instance. It is reset in onPreExecute and set only when an
     * IOException reaches doInBackground's handler. onPostExecute uses it to pick the listener
     * callback.
     */
    private static boolean downloadFailed = false;
    /**
     * Overwritten in onPostExecute from the returned item, or set false when there is none.
     */
    boolean complete = true;
    String tempFolder;
    boolean resumeDownloadMode = false;
    /**
     * When false, doInBackground only checks the file on disk and never calls getFile2.
     */
    boolean downloadEnabled = true;
    private static boolean logEnabled = true;

    /**
     * Thrown by getFile2 when the size the server reports differs from the saved expected length.
     * doInBackground catches it and restarts from zero.
     */
    class SizeMismatchException extends Exception {
        public SizeMismatchException() {
        }
    }

    public DownloadTask(Context context, String pathTempFolder, DownloadListener listener) {
        log("Download", "Downloader()");
        this.context = context;
        this.listener = listener;
        tempFolder = pathTempFolder;
    }

    public void setResumeDownloadMode2(boolean setResumeMode) {
        log("Download", "setResumeDownloadMode(" + setResumeMode + ")");
        resumeDownloadMode = setResumeMode;
    }

    /**
     * True means the file must start empty. That happens when there is no name, the file is
     * missing or empty, no URL is saved, or the URL differs from the last one saved. The same URL
     * with a non-empty file returns false, so the bytes already on disk are kept and resumed.
     */
    public boolean isDownloadRequired(DownloadItem2 item) {
        String itemFileName = item.getFileName();
        if (itemFileName == null || itemFileName.length() == 0) {
            return true;
        }
        File itemFile = item.getFile();
        String savedUrl = getLastDownloadUrl(context);
        if (!itemFile.exists()) {
            return true;
        }
        String itemUrl = item.getUrl();
        long itemfile_len = itemFile.length();
        if (itemUrl == null || savedUrl == null || savedUrl.length() == 0 || itemUrl.length() == 0 || itemfile_len == 0) {
            return true;
        }
        boolean urlLengthEqual = itemUrl.equals(savedUrl);
        if (!urlLengthEqual) {
            return true;
        }
        return false;
    }

    /**
     * A file counts as complete when it is non-empty and at least the saved length. Example: 500
     * bytes against a saved 1000 gives false. With a saved length of 0, any non-empty file counts
     * as complete.
     */
    boolean isFileComplete(DownloadItem2 item, long savedTotalLenght) {
        log("Download", "isFileComplete:" + item.toString() + ",LastLen:" + savedTotalLenght);
        File itemFile = item.getFile();
        boolean isComplete = false;
        long itemfile_len = itemFile.length();
        if (itemfile_len >= savedTotalLenght && itemFile.length() != 0) {
            isComplete = true;
        }
        log("Download", "isFileComplete ? " + isComplete);
        return isComplete;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        listener.onDownloadStarted();
        downloadFailed = false;
    }

    /**
     * 0 is both the default and the value stored on a fresh start. getFile2 skips its size check
     * when it receives 0.
     */
    public static long getDownloadTotalLength(Context context) {
        SharedPreferences prefs = NaviSettings.getPrefs(context, "NaviKing2_Settings");
        return prefs.getLong("DownloadTotalLength", 0);
    }

    public static void setDownloadTotalLength(Context context, long download_total_length) {
        log("Download", "setLastDownloadTotalLength():" + download_total_length);
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, "NaviKing2_Settings").edit();
        editor.putLong("DownloadTotalLength", download_total_length);
        editor.commit();
    }

    /**
     * Returns null if no URL was ever saved, which isDownloadRequired treats as needing a fresh
     * download.
     */
    private static String getLastDownloadUrl(Context context) {
        log("Download", "getLastDownloadURL()");
        SharedPreferences prefs = NaviSettings.getPrefs(context, "NaviKing2_Settings");
        return prefs.getString("DownloadURL", null);
    }

    public static void setLastDownloadUrl(Context context, String url) {
        log("Download", "setLastDownloadURL():" + url);
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, "NaviKing2_Settings").edit();
        editor.putString("DownloadURL", url);
        editor.commit();
    }

    /**
     * Marking the item first-time makes getFile2 request from offset 0 without a Range header and
     * record the new total length and URL. The existing file is then deleted and recreated empty.
     */
    private void createFirstFile(DownloadItem2 item) throws IOException {
        log("Download", "setFirstFile():File not exits,try to init make file.");
        item.markFirstTimeDownload();
        File itemFile = item.getFile();
        File directory = new File(itemFile.getPath());
        directory.mkdirs();
        itemFile.delete();
        File file2 = item.getFile();
        file2.createNewFile();
    }

    /**
     * Deletes the entire temp folder, not only this item's file.
     */
    public void clearZipFile() {
        log("Download", "clearZipFile()");
        File tempFolderFile = new File(tempFolder);
        DirectoryUtils.deleteDirectory(tempFolderFile);
    }

    /**
     * Returns null for a missing or empty URL, otherwise the item with completeDownload set.
     * Exceptions are logged and not rethrown. Only IOException marks the task as failed; a
     * MalformedURLException or NoSuchFieldError ends up as an incomplete finish.
     */
    protected DownloadItem2 doInBackground(String... downloadUrls) {
        log("Download", "doInBackground()");
        if (downloadUrls.length <= 0) {
            return null;
        }
        String downloadUrl = downloadUrls[0];
        if (downloadUrl == null || (downloadUrl != null && downloadUrl.isEmpty())) {
            log("Download", "doInBackground(),url is null or empty...");
            return null;
        }
        log("Download", "doInBackground(),update to progress 0.0%,url=" + downloadUrl);
        // Progress 0 is published before any network call, so the listener starts from zero.
        reportStartProgress();
        currentItem = new DownloadItem2(downloadUrl);
        if (currentItem.isUrlValid()) {
            try {
                log("Download", "doInBackground(),start to get HttpHeaderFileName");
                // Opens a connection just to read the response header; getFile2 opens a second one
                // for the body.
                String fileName = getDownloadFileName2(currentItem.toUrl());
                log("Download", "doInBackground(),fileName=" + fileName);
                currentItem.setFileName(fileName);
                currentItem.prepareFile(tempFolder, fileName);
                boolean isFirstFileToDownload;
                isFirstFileToDownload = isDownloadRequired(currentItem);
                log("Download", "doInBackground(),isFirstFileToDownload:" + isFirstFileToDownload);
                // A file that must be downloaded afresh is reset in either mode, so getFile2 never
                // takes it as complete or appends to it.
                if (isFirstFileToDownload) {
                    createFirstFile(currentItem);// Delete -> mkdirs -> create a new file
                    setDownloadTotalLength(this.context, 0);
                }
                // Reads 0 right after a fresh start; when resuming, it is the total stored by the
                // earlier first-time run.
                long lastDownloadTotalLength = getDownloadTotalLength(this.context);
                // check whether the file is already complete
                boolean isDownloadComplete = isFileComplete(currentItem, lastDownloadTotalLength);
                if (isDownloadComplete) {
                    log("Download", "doInBackground(),File is already fine, return to continues unzip file");
                    currentItem.setCompleteDownload(isDownloadComplete);
                }
                // On a size mismatch the temp folder is wiped and the download restarts from zero
                // once, taking the size the server gives now.
                if (downloadEnabled && !isDownloadComplete) {
                    log("Download", "doInBackground(),start to getFile()");
                    File downloadFile = null;
                    try {
                        downloadFile = getFile2(currentItem, lastDownloadTotalLength);
                    } catch (SizeMismatchException e) {
                        e.printStackTrace();
                        try {
                            clearZipFile();
                            createFirstFile(currentItem);
                            setDownloadTotalLength(context, 0);
                            lastDownloadTotalLength = 0;
                            // With an expected length of 0, this retry skips getFile2's size check
                            // and accepts whatever size the server reports now.
                            downloadFile = getFile2(currentItem, lastDownloadTotalLength);
                        } catch (SizeMismatchException e2) {
                            log("Download", "doInBackground(),download failed because cdn content size.");
                            e2.printStackTrace();
                        }
                    }

                    // A null file means an abnormal response, a swallowed network exception or a
                    // byte count mismatch, so completeness stays false.
                    if (downloadFile != null) {
                        isDownloadComplete = isFileComplete(currentItem, lastDownloadTotalLength);
                    }
                    currentItem.setCompleteDownload(isDownloadComplete);
                }
                log("Download", "doInBackground(),getFile() done!");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                log("Download", "doInBackground(),exception:" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                downloadFailed = true;
                log("Download", "doInBackground(),exception:" + e.getMessage());
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                log("Download", "doInBackground(),exception:" + e.getMessage());
                currentItem.completeDownload = false;
            }
        }
        return currentItem;
    }

    private static String getDownloadFileName2(URL itemUrl) {
        log("Download", "getDownloadFileName()");
        String fileName = getFileNameFromHeader2(itemUrl);
        if (fileName == null) {
            fileName = getFileNameFromUrl2(itemUrl);
        }
        if (fileName == null || (fileName != null && (fileName.contains("?") || !isPlainFileName(fileName)))) {
            log("Download", "getDownloadFileName(),get filename failed..");
            throw new NoSuchFieldError("Can't get filename from url");
        }
        return fileName;
    }

    /**
     * Accepts only a single name component: non-empty, not "." or "..", and without '/', '\\', the
     * platform separator or NUL. The joined path then names a file directly in the temp folder.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName.length() > 0 && !fileName.equals(".") && !fileName.equals("..")
                && fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
                && fileName.indexOf(File.separatorChar) < 0 && fileName.indexOf('\0') < 0;
    }

    /**
     * Returns the text after the last '/' or '\\'. For example "a/b\\c.zip" gives "c.zip", and a
     * name with no separator is returned unchanged.
     */
    private static String lastPathSegment(String name) {
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return idx >= 0 ? name.substring(idx + 1) : name;
    }

    /**
     * Takes everything after filename=" in Content-Disposition, removes all double quotes and
     * keeps the last path segment. For example attachment; filename="map.zip" gives map.zip.
     * Returns null when the header or quoted name is absent, when the result is not a plain name,
     * or on any exception.
     */
    static String getFileNameFromHeader2(URL itemUrl) {
        log("Download", "getFileNameFromHeader()");
        String fileName = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) itemUrl.openConnection();
            connection.connect();
            String contentDisposition = connection.getHeaderField("content-disposition");
            boolean isContainsResponseHeader = (contentDisposition != null);
            log("Download", "getDownloadFileName():getHeaderField,content is exist ? " + isContainsResponseHeader);
            if (isContainsResponseHeader) {
                int findFileName = contentDisposition.indexOf("filename=\"");
                boolean isHttpHeaderFileNameExist = (findFileName >= 0);
                if (isHttpHeaderFileNameExist) {
                    fileName = lastPathSegment(contentDisposition.substring(findFileName + "filename=\"".length()).replaceAll("\"", ""));
                    if (!isPlainFileName(fileName)) {
                        fileName = null;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Takes the text after the last '/' of the full URL string, including any query. A URL ending
     * in '/' yields an empty name, which isPlainFileName rejects.
     */
    static String getFileNameFromUrl2(URL url) {
        log("Download", "getFileNameFromUrl()");
        if (url == null) {
            return null;
        }
        String fileName = null;
        try {
            String urlString = url.toString();
            int lastSlashIdx = urlString.lastIndexOf("/");
            fileName = urlString.substring(lastSlashIdx + 1, urlString.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }


    /**
     * Only the first value is passed on; each publishProgress call here sends exactly one.
     */
    protected void onProgressUpdate(Float... progresses) {
        super.onProgressUpdate(progresses);
        listener.onProgressChanged(progresses[0]);
    }

    /**
     * Runs on the UI thread. The failure flag takes precedence over the item's own completeness.
     */
    protected void onPostExecute(DownloadItem2 item) {
        super.onPostExecute(item);
        log("Download", "onPostExecute()");
        String path = null;
        if (item != null) {
            File file = item.getFile();
            if (file != null) {
                path = file.getAbsolutePath();
            }
            complete = item.isCompleteDownload();
        } else {
            complete = false;
        }
        if (downloadFailed) {
            log("Download", "mTempFolderPath:" + tempFolder);
            listener.onDownloadFailed(tempFolder);
        } else {
            listener.onDownloadFinished(path, complete);
        }
    }

    /**
     * Starts from the current file length unless the item is first-time, and counts bytes already
     * on disk toward the total. Network and file exceptions are reported and swallowed. Example
     * resume: saved total 1000 with 400 bytes on disk sends Range bytes=400-. The server reports
     * 600, so the total is 1000. Reading 600 bytes brings the count to 1000, and the file is
     * returned.
     */
    File getFile2(DownloadItem2 item, long expectedTotalLength) throws SizeMismatchException, MalformedURLException {
        log("Download", "doInBackground_getFile(),Start to download file :" + item.fileName);
        URL itemUrl = item.toUrl();
        File targetFile = item.getFile();
        // 4 MiB read buffer, allocated on every call.
        byte[] readBuffer = new byte[4096 * 1024];

        long totalLength = 0L;
        float lastReportProgress = -1.0F;
        boolean isReadingFinished = false;
        long downloadStartIndex = (item.isFirstTimeDownload()) ? 0 : targetFile.length();
        // bytes already on disk count towards the total when resuming
        long totalReadCount = downloadStartIndex;

        boolean useResumeDownload = !item.isFirstTimeDownload();
        if (useResumeDownload) {
            log("Download", "doInBackground_getFile(),Resume to download file:" + item.fileName);
        }

        //Open connection
        HttpURLConnection connection = null;
        try {
            connection = openConnection(itemUrl, downloadStartIndex);
            long contentLength = connection.getContentLength();
            logResponseHeaders(connection);
            InputStream downloadInputStream = connection.getInputStream();
            // An unknown (-1) or zero content length counts as abnormal. The response code is
            // reported, and null is returned before anything is written.
            boolean abnomalHttpCondition = (contentLength <= -1) || (contentLength == 0) || (downloadInputStream == null);
            if (abnomalHttpCondition) {
                if (connection != null) {
                    NaviKingTrackingUploader.TrackingUploads.uploadResponseCodeError(context, connection.getResponseCode(), item.getUrl());
                } else {
                    NaviKingTrackingUploader.TrackingUploads.uploadDownloadMapFail2(context, "HttpURLConnectionIsNull", item.getUrl());
                }
                return null;// abnormal HTTP response
            }
            log("Download", "doInBackground_getFile(),http_content_length:" + contentLength);
            totalLength = contentLength;
            // A first-time request stores the server's length and the URL for later resumes. A
            // ranged reply reports only the remaining bytes, so the resume offset is added to get
            // the full size.
            if (item.isFirstTimeDownload()) {
                setDownloadTotalLength(this.context, totalLength);
                setLastDownloadUrl(this.context, itemUrl.toString());
            } else {
                totalLength = totalLength + downloadStartIndex;
            }
            // A ranged request should get 206. Any other status is only reported, and the transfer
            // still goes ahead.
            if (connection != null && !item.isFirstTimeDownload()) {
                int httpStatus = connection.getResponseCode();
                if (httpStatus != 206) {
                    NaviKingTrackingUploader.TrackingUploads.uploadUnzipMapDataFail2(context, "not First download, but status != 206, status:" + httpStatus);
                }
            }

            // An expected length of 0 skips this check. Example: saved 1000 with 400 on disk, but
            // the server now reports 700 remaining, so 1100 does not equal 1000 and the exception
            // is thrown.
            if (expectedTotalLength != 0 && totalLength != expectedTotalLength) {
                NaviKingTrackingUploader.TrackingUploads.uploadDownloadMapFail2(context, "WrongSizeException", item.getUrl());
                log("Download", "doInBackground_getFile(),Wrong size." + totalLength);
                throw new SizeMismatchException();
            }

            log("Download", "doInBackground_getFile(),total_length:" + totalLength);
            //Write to a file.
            BufferedOutputStream outputStream = null;
            // Opened in append mode so resumed bytes follow the existing ones; on a first-time
            // download the file was just recreated empty.
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile, true));

            //Read data from HttpUrlConnection
            while (!isReadingFinished) {
                if (downloadInputStream.available() != -1) {
                    int readBytes = downloadInputStream.read(readBuffer);
                    // Stops at end of stream (read returns 0 or less) or when the task is
                    // cancelled; the bytes written so far stay on disk for a later resume.
                    isReadingFinished = ((readBytes <= 0) || isCancelled());
                    if (!isReadingFinished) {
                        outputStream.write(readBuffer, 0, readBytes);
                        totalReadCount += readBytes;
                        lastReportProgress = calculateProgress(lastReportProgress, totalReadCount, totalLength);
                    }
                }
            } //end while

            outputStream.flush();
            outputStream.close();
            downloadInputStream.close();
        } catch (FileNotFoundException e) {
            log("Download", "doInBackground_getFile(),FileNotFoundException");
            NaviKingTrackingUploader.TrackingUploads.uploadDownloadMapFail2(context, "FileNotFoundException", item.getUrl());
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            log("Download", "doInBackground_getFile(),SocketTimeoutException");
            NaviKingTrackingUploader.TrackingUploads.uploadDownloadMapFail2(context, "SocketTimeoutException", item.getUrl());
            e.printStackTrace();
        } catch (IOException e) {
            log("Download", "doInBackground_getFile(),Get file occurs exception !");
            NaviKingTrackingUploader.TrackingUploads.uploadDownloadMapFail2(context, "IOException", item.getUrl());
            e.printStackTrace();
        }
        // The file is returned only when both the byte counter and the file length equal the
        // expected total.
        boolean fileExisted = (targetFile.length() == totalLength);
        return (totalReadCount == totalLength) && (fileExisted) ? targetFile : null;
    }

    /**
     * Writes every response header and value, and only when debug logging is enabled.
     */
    void logResponseHeaders(HttpURLConnection connection) {
        if (!DebugLog.isDebugEnabled()) {
            return;
        }
        try {
            Map<String, List<String>> headers = connection.getHeaderFields();
            //noinspection Convert2streamapi
            for (String headKey : headers.keySet()) {
                List<String> headValues = headers.get(headKey);
                for (String value : headValues) {
                    log("Download", "HeadKey:" + headKey + "," + value);
                }
            }
        } catch (Exception e) {
            log("Download", "HeadKey:Exception..");
            e.printStackTrace();
        }
    }

    private void reportStartProgress() {
        publishProgress(new Float[]{0.0f});
    }

    /**
     * Publishes only when the new percentage is more than 0.1 above the last published one, and
     * returns the last published value for the caller to pass back. Starting from -1, the first
     * chunk always publishes. Example: last 12.05, now 12.10 gives a difference of 0.05, so
     * nothing is sent.
     */
    private float calculateProgress(float currentProgressPercentage, long currentCount, long totalLength) {
        float progressPercentage = (float) ((double) currentCount / totalLength) * 100.0f;
        float diffPercentage = progressPercentage - currentProgressPercentage;
        boolean bigThanOneTenth = (diffPercentage > 0.1f);
        if (bigThanOneTenth) {
            publishProgress(new Float[]{progressPercentage});
            currentProgressPercentage = progressPercentage;
            log("Download", "doInBackground_getFile(),updateProgressUI:" + progressPercentage + "%,Count:" + currentCount + "/" + totalLength);
        }
        return currentProgressPercentage;
    }

    /**
     * Sets a 30 s connect timeout, a 20 s read timeout and no caching. An offset above 0 adds a
     * Range header asking from that byte to the end, e.g. offset 400 gives "bytes=400-".
     */
    public HttpURLConnection openConnection(URL item_url, long last_download_offset) throws IOException {
        log("Download", "getConnectionByLastOffset()");
        HttpURLConnection connection = (HttpURLConnection) item_url.openConnection();
        connection.setRequestProperty("User-Agent", "NaviKingClient");
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(30000);
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);
        if (last_download_offset > 0L) {
            connection.setRequestProperty("RANGE", "bytes=" + last_download_offset + "-");
        }
        connection.connect();
        return connection;
    }

    private static void log(String tag, String log) {
        DebugLog.logDebugIf(logEnabled, tag, log);
    }

    /**
     * Callbacks run on the UI thread via AsyncTask. onDownloadFailed gets the temp folder path;
     * onDownloadFinished gets the file path (null without an item) and whether it is complete.
     * A listener may instead take them as onBegin, onProgress, onFailed (with whether the network
     * failed) and onCompleted, which these hand on to.
     */
    public interface DownloadListener {
        default void onDownloadStarted() {
            onBegin();
        }

        default void onProgressChanged(Float progress) {
            onProgress(progress);
        }

        default void onDownloadFailed(String tempFolder) {
            onFailed(tempFolder, true);
        }

        /**
         * An incomplete finish becomes onFailed with isNetworkFailure false and the file path,
         * which may be null. A failed download instead passes the temp folder with true.
         */
        default void onDownloadFinished(String path, boolean complete) {
            if (complete) {
                onCompleted(path);
            } else {
                onFailed(path, false);
            }
        }

        default void onBegin() {
        }

        default void onProgress(Float progress) {
        }

        default void onFailed(String path, boolean isNetworkFailure) {
        }

        default void onCompleted(String path) {
        }
    }

}
