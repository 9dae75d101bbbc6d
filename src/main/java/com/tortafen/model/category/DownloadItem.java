package com.tortafen.model.category;

import java.io.Serializable;

/**
 * One file of a data category as the download service handles it: where to fetch it (url), where
 * to save the download (filePath), the data folder its content replaces (sourcePath) and where its
 * unzipped content is (targetPath), with its category, version and size. The service and its
 * client pass lists of these in a Bundle, so it is Serializable.
 */
public class DownloadItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public String filePath;
	public String sourcePath;
	public String targetPath;
	public int category;
	public String version;
	public long size;
	public boolean isAfterReset;

	public String name;
	public String fileName;
	public long totalSize;
	public long downloadedSize;
	public int status;

	public DownloadItem(String url, String filePath, String sourcePath, String targetPath, int category,
			String version, long size) {
		this.url = url;
		this.filePath = filePath;
		this.targetPath = targetPath;
		this.sourcePath = sourcePath;
		this.category = category;
		this.version = version;
		this.size = size;
		this.fileName = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
		this.name = fileName;
		this.totalSize = size;
	}
}
