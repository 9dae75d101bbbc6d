package com.tortafen.model.category;

/**
 * A download the data screen asks the service for: the item plus the base map's two mirror URLs,
 * the newest app version the data fits, and whether the high-speed mode was chosen.
 */
public class DownloadRequest extends DownloadItem {

	private static final long serialVersionUID = 1L;

	public final String maxAppVersion;
	public final String ftpUrl;
	public final String ftpUrl2;
	public final boolean highSpeed;

	/**
	 * @param tempPath the folder the file is downloaded to
	 * @param destPath the folder its content finally goes to
	 * @param unzipPath the folder it is unzipped to before it is moved
	 */
	public DownloadRequest(String url, String tempPath, String destPath, String unzipPath, int category,
			String version, long size, String maxAppVersion, String ftpUrl, String ftpUrl2, boolean highSpeed) {
		super(url, tempPath, destPath, unzipPath, category, version, size);
		this.maxAppVersion = maxAppVersion;
		this.ftpUrl = ftpUrl;
		this.ftpUrl2 = ftpUrl2;
		this.highSpeed = highSpeed;
	}
}
