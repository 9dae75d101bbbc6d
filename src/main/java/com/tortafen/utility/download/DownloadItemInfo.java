package com.tortafen.utility.download;

/**
 * The state of one package in the download service's list, as the download client shows it: a
 * DownloadItem of the screen's list, so the screen can show the service's list in place of its own.
 */
public class DownloadItemInfo extends DownloadItem {
    public String name;
    public long totalSize;
    public long downloadedSize;
    public String fileName;
    public String filePath;
    public int status;

    public DownloadItemInfo(String name, long totalSize, long downloadedSize, String fileName, String filePath,
                            String version, int status) {
        this.name = name;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.fileName = fileName;
        this.filePath = filePath;
        this.version = version;
        this.size = totalSize;
        this.status = status;
    }
}
