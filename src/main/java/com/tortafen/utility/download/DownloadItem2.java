/*
 * Holds the state of one download: its source URL, file name, target file in the temp folder, and
 * first-time and complete flags. DownloadTask creates one per URL, sets the name, calls
 * prepareFile and then reads and sets the flags while downloading. toString gives a one-line
 * summary for logs.
 */
package com.tortafen.utility.download;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadItem2 {
    File file;
    public String fileName;
    @SuppressWarnings("FieldCanBeLocal")
    boolean continueDownload;
    boolean firstTimeDownload;
    public boolean completeDownload;
    String url;

    public DownloadItem2(String url) {
        this.url = url;
    }

    public File getFile() {
        return this.file;
    }

    /**
     * The target file is the folder string and the name joined directly, so pathFilePath must end
     * with a separator. For example "/tmp/dl/" + "a.zip" gives "/tmp/dl/a.zip". Only the last
     * directory level is created (mkdir), not missing parents.
     */
    public void prepareFile(String pathFilePath, String fileName) {
        this.file = combinePath(ensureDirectory(pathFilePath), fileName);
    }

    File combinePath(String path, String fileName) {
        return new File(path + fileName);
    }

    String ensureDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return path;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public URL toUrl() throws MalformedURLException {
        return new URL(this.url);
    }

    public String getUrl() {
        return this.url;
    }

    public void markFirstTimeDownload() {
        this.firstTimeDownload = true;
    }

    public boolean isFirstTimeDownload() {
        return this.firstTimeDownload;
    }

    public boolean isCompleteDownload() {
        return this.completeDownload;
    }

    public void setCompleteDownload(boolean complete) {
        this.completeDownload = complete;
    }

    /**
     * Trims url in place as a side effect, so later toUrl and getUrl calls see the trimmed value.
     * A null or blank URL returns false.
     */
    public boolean isUrlValid() {
        if (this.url == null) {
            return false;
        }
        this.url = this.url.trim();
        if (this.url.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * A null value prints as nothing after the key, e.g. "FileName:".
     */
    String describeField(String key, String fieldName) {
        return key + ":" + (fieldName == null ? "" : fieldName);
    }

    @Override
    public String toString() {
        String output = "";
        output += describeField("Url", this.url);
        output += "," + describeField("FileName", this.fileName);
        output += "," + (this.file != null ? this.file.getAbsolutePath() : "");
        output += ",bContinueDownload:" + this.continueDownload;
        output += ",bFirstTimeDownload:" + this.firstTimeDownload;
        return output + ",bCompleteDownload:" + this.completeDownload;
    }
}
