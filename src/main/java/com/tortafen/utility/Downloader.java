/*
 * Downloads one file over HTTP into a folder and can resume an interrupted transfer. getFile first
 * opens a connection only to learn the file name. It then compares the saved "url;size" download
 * state with the current URL to decide whether to start fresh or continue from the bytes already
 * on disk. A second connection asks for the remaining bytes with a range header, appends them to
 * the file and publishes percentage progress through the background task. The bStop and bSuccess
 * fields carry the outcome between getFile, stop and checkFailed.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.ui.settings.UIUpdateDownloadProcess;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.EncodingUtils;

public class Downloader {
	public final static String TAG = "Download";

	private final int BUFFER_SIZE = 1024;
	/**
	 * Number of writes between forced flushes; flush_count is an instance field that getFile does
	 * not reset, so a new download continues the previous countdown.
	 */
	static final int FLUSH_COUNT_LIMIT = 200;
	int flush_count = FLUSH_COUNT_LIMIT;
	/**
	 * Set by stop() or by the copy loop itself; getFile clears it on entry, so stop only ends a
	 * download that is already running.
	 */
	private boolean bStop = false;
	private boolean DEBUG = DebugHelper.checkOpen();
	private boolean DEBUG_TEST_UNZIP = false;

	private URL mUrl;
	private Activity mActivity;
	private BackgroundTask mBgTask;
	/**
	 * True only after getFile verifies a complete file or finds a finished file waiting to be
	 * unzipped again; checkFailed returns its negation.
	 */
	private boolean bSuccess = false;

	final static private String URL_HEADER_RANGE = "RANGE";
	
	public int lastProgress = -1;
	
	public Downloader(Activity activity, BackgroundTask bgTask, URL url) throws MalformedURLException {
		mActivity = activity;
		mUrl = url;
		mBgTask = bgTask;
	}
	
	public void stop(){
		bStop = true;
	}
	
	public boolean checkFailed(){
		return !bSuccess;
	}
	
	/**
	 * Any stored string counts, including the empty one ClearAllState writes; getFile's split then
	 * throws on such a value, and the file is treated as a different one.
	 */
	static boolean hasLastTimeDownloadState(Activity activity) {
		String strState = SettingsManager.GetLastDownloadState(activity);
		return (strState != null);
	}
	
	/**
	 * Returns null when the name is unusable, the server gives no length or an IOException occurs.
	 * A non-null return can still be incomplete, so callers check checkFailed. Throws
	 * WrongSizeException after emptying the file when a resumed total disagrees with the stored
	 * size.
	 */
	public File getFile(File downloadFile) throws WrongSizeException {
		File file = null;
		
		if (DEBUG)
			Log.v(TAG, "Start to download...");

		byte[] buffer = new byte[BUFFER_SIZE];
		boolean bFirst = false;
		long lastPos = 0;
		long current_file_length = 0;
		bStop = false;
		bSuccess = false;
		lastProgress = -1;
		int lastTimeFullSize = -1;
		
		try {
			HttpURLConnection conn;
			if (DEBUG)
				Log.v(TAG, "Try to get file name from HTTP_HEADER...");

			conn = (HttpURLConnection) mUrl.openConnection();
			conn.connect();			
			String fileName = GetDownloadFileName(conn);
						
			// Skip this file if filename contains "?"
			if ( fileName == null || (fileName.contains("?")) ) return null; 
			if (DEBUG)
				Log.v(TAG, "FileName:" + fileName);
			
			file = new File(downloadFile + "/" + fileName);

			// Skip this file if its name points outside the download folder
			if (!isInsideFolder(downloadFile, file)) return null;

			// If the file already exists, try to continue the previous download
			if (!file.exists()) {
				bFirst = true;
				setFirstFile(file);
			} else {
				if (!hasLastTimeDownloadState(mActivity)) {
					bFirst = true;
				} else {
					boolean bSameFile;
					try {
						String strState = SettingsManager.GetLastDownloadState(mActivity);
						if (DEBUG)
							Log.v(TAG,
									"File exits,try to continus donwload, state:"
											+ strState);

						// State has the form url;size, written when a fresh download begins; a
						// stored size of 1000 parses to 1000 here.
						String url = strState.split(";")[0];
						lastTimeFullSize = Integer.parseInt(strState
								.split(";")[1]);
						bSameFile = mUrl.toString().equals(url);
					} catch (Exception e) {
						// Saved state missing or malformed: treat as a different file
						bSameFile = false;
						e.printStackTrace();
					}

					if (bSameFile) {
						current_file_length = file.length();
						// A file at least as long as the stored size is treated as fully
						// downloaded.
						boolean hasDone = (current_file_length >= lastTimeFullSize);
						if (DEBUG)
							Log.v(TAG,
									"File is exist,continues to download. Current file length:"
											+ current_file_length);
						
						// Check Last unzip fail file url is current url
						String unzipFailUrlName = SettingsManager.GetLastUnZipState(NaviKing.getInstance());								
						boolean bLastUnZipFail = mUrl.toString().equals(unzipFailUrlName) && !mUrl.toString().equals("");

						// Only a finished file whose last unzip failed for this same URL is
						// returned without contacting the server again.
						if (hasDone && bLastUnZipFail) {								
							if (DEBUG)
								Log.v(TAG,
										"File is already fine, return to continues unzip file");

							bSuccess = true;
							return file;
						}
					} else {
						bFirst = true;
						lastTimeFullSize = -1;
						setFirstFile(file);
					}
				}
			}

			// lastPos is the offset sent in the range header: 0 for a fresh file, otherwise the
			// length already on disk.
			if (bFirst) {
				lastPos = 0;
			} else {
				lastPos = current_file_length;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.v(TAG, "Get filename or check file failed!");

			bSuccess = false;
			return null;
		}

		long content_total_length;
		try {
			HttpURLConnection conn;
			
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setRequestProperty("User-Agent", "NaviKing Downloader");

			// Set read timeout
			conn.setReadTimeout(10000);
			// Set connect timeout
			conn.setConnectTimeout(30000);
			
			// Request for continus download 
			conn.setRequestProperty(URL_HEADER_RANGE,
					"bytes=" + lastPos + "-");
			conn.setUseCaches(false);
			conn.connect();

			// With a range request the server reports only the remaining bytes, not the full size.
			long http_content_length = conn.getContentLength();

			// An unknown length aborts with null; a zero length returns the file with bSuccess
			// still false.
			if (http_content_length <= -1)
				return null;
			if (http_content_length == 0)
				return file;

			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			// Append to the existing file
			FileOutputStream fileStream = new FileOutputStream(file, true);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
			try {
			
			if (DebugHelper.IS_USING_FAKE_DB_VER_AND_ && lastPos >= 50000000) {
				http_content_length = 790000000;
			}

			// Save file length to preferences and compare with next
			// time's content length.
			if (bFirst) {
				// Only a fresh download records the url;size state, so later resumes compare
				// against the first full size.
				content_total_length = http_content_length;

				SettingsManager.SetLastDownloadState(mActivity, mUrl
						.toString()
						+ ";" + http_content_length);
			} else {
				// Resumed total is the remainder plus the offset: 700 bytes left after 300 on disk
				// gives 1000.
				content_total_length = (int) (http_content_length + lastPos);
			}

			// If user delete file or the file is modified
			boolean isWrongSizeNeedToClearTempFile = (lastTimeFullSize != -1)
					&& (content_total_length != lastTimeFullSize);
			// lastTimeFullSize stays -1 when there was no usable saved state, which skips this
			// check.
			if (isWrongSizeNeedToClearTempFile) {
				// Must delete file before throw exception
				setFirstFile(file);
				ClearAllState();

				DebugHelper.debugLog(TAG, "Wrong size."
						+ content_total_length);
				throw new WrongSizeException();
			}

			// The loop ends when read returns no bytes, when the background task is cancelled, or
			// when stop() sets bStop; on cancellation the bytes from that last read are not
			// written.
			do {
				if (is.available() != -1) {
					int numread = is.read(buffer);

					if (numread > 0 && !mBgTask.isCancelled()) {
						bufferedStream.write(buffer, 0, numread);
						lastPos += numread;
						// Example: 250 of 1000 bytes gives 25; only increases are published.
						int progress = (int) (((float) lastPos / (float) content_total_length) * 100);
						if (lastProgress < progress) {
							lastProgress = progress;
							mBgTask.setPublishProgress(progress);
							
							if (DEBUG)
								Log.v(TAG, "Downloading..." + progress
										+ "%,Count:" + lastPos + "/"
										+ content_total_length);	
						}

						// Periodic flushes move buffered bytes into the file, so the length a
						// later resume reads covers more of what was downloaded.
						if (--flush_count <= 0) {
							flush_count = FLUSH_COUNT_LIMIT;
							bufferedStream.flush();
						}
					} else {
						bStop = true;
					}
				}
			} while (!bStop);

			bufferedStream.flush();
			} finally {
				// Runs on success, on WrongSizeException and on IOException alike.
				DeviceUtils.closeQuietly(bufferedStream);
				DeviceUtils.closeQuietly(is);
				conn.disconnect();
			}
		} catch (IOException e) {
			if (DEBUG)
				Log.v(TAG, "Get file occurs exception !");
			e.printStackTrace();
			bSuccess = false;
			return null;
		}

		long file_length = file.length();
		// Both the counted bytes and the length on disk must equal the expected total; otherwise
		// bSuccess stays false but the file is still returned.
		if ((lastPos == content_total_length)
				&& (content_total_length == file_length)) {
			if (DEBUG)
				Log.v(TAG, "Download file success!");
			bSuccess = true;
		}
		return file;
	}
	
	/**
	 * Canonical paths resolve ".." and links; the added separator keeps a sibling such as
	 * /data/dl2 from passing as inside /data/dl.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return target.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * First calls UIUpdateDownloadProcess.ClearNaviKingZipFileOnly, then leaves an empty file at
	 * the path so appending starts from zero bytes.
	 */
	private void setFirstFile(File _file) throws IOException {
		UIUpdateDownloadProcess.ClearNaviKingZipFileOnly();
		new File(_file.getPath()).mkdirs();
		_file.delete();
		_file.createNewFile();
	}

	/**
	 * Uses the Content-Disposition header when present, otherwise the text after the last slash of
	 * the URL. Returns null when the header lacks filename=" or any exception occurs. It
	 * disconnects the given connection, so getFile opens a new one.
	 */
	private static String GetDownloadFileName(HttpURLConnection conn)
			throws UnsupportedEncodingException {
		String fileName = null;

		try {
			String content = null;
			int idx = 0;
			conn.connect();
			content = conn.getHeaderField("content-disposition");
			String charset;

			if (content != null) {
				idx = content.indexOf("filename=\"");

				if (idx >= 0) {
					// Skips the ten characters of filename=" and strips quotes: attachment;
					// filename="map.zip" gives map.zip.
					fileName = content.substring(idx + 10).replaceAll("\"", "");
					// After re-encoding with the Java "unicode" charset, the loop skips the first
					// two bytes and copies every second byte after them, one per character, then
					// decodes the result as UTF-8.
					byte[] bb = fileName.getBytes("unicode");
					byte[] zz = new byte[(bb.length - 2) >> 1];
					for (int i = 0; i < zz.length; i++) {
						zz[i] = bb[i * 2 + 2];
					}

					charset = "utf-8";
					fileName = EncodingUtils.getString(zz, charset);
				}
			} else {
				String url = conn.getURL().toString();
				int index = url.lastIndexOf("/");
				fileName = url.substring(index + 1, url.length());
			}

			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileName;
	}

	/**
	 * getFile compares this stored value with its URL to decide whether a finished file only needs
	 * unzipping again.
	 */
	public static void SetUnZipState(String saveState) {		
		SettingsManager.SetLastUnZipState(NaviKing.getInstance(), saveState);
	}

	/**
	 * Writes empty strings rather than removing the keys.
	 */
	public static void ClearAllState() {
		SettingsManager.SetLastUnZipState(NaviKing.getInstance(), "");
		SettingsManager.SetLastDownloadState(NaviKing.getInstance(), "");
	}
}
