/*
 * Extracts either every file entry or one named entry of a zip archive into a directory, and
 * reports progress through a callback as a whole-number percentage. UnZipFile sets the byte total
 * in entrySize, then streams each file through copyInputStream, which adds the bytes it copied to
 * finishedSize so the percentage covers the whole archive. All state is static, so every instance
 * shares the callback, the totals and the stop flag. StopUnZip sets the flag that both the entry
 * loop and the copy loop check.
 */
package com.tortafen.utility;

import android.util.Log;

import com.tortafen.api.device.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class UnZipUtils { 
	private static UnZipCB pCB=null;
	private static long percentage = 0;
	static long lastPercentage=0;
	private static String TAG="UnZip";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	private static boolean stop_unzip = false;
	private static long entrySize = 0;
	private static long finishedSize = 0;

	public UnZipUtils(UnZipCB event){
		// The field is static, so the callback given to the most recently built instance is the
		// one that is used.
		pCB=event;
	}

	public final static void copyInputStream(BufferedInputStream in, BufferedOutputStream out) throws IOException
	{
		if (DebugHelper.checkOpen())
			Log.v(TAG, "copyInputStream - start");
		final int buf_size =1024*1024*1;
		byte[] buffer = new byte[buf_size]; // size is 1M
		int len=0;
		long current_pos = 0;
		
		try
		{
		if (buffer.length > 0)
		{
			// The loop ends when read returns -1, so an empty entry writes nothing and never
			// reaches the division.
			while ( ( len  = in.read(buffer, 0, buffer.length) ) >= 0)
			{
				out.write(buffer, 0, len);

				current_pos += len;
				// The percentage counts earlier entries as well. For example, with entrySize 200,
				// finishedSize 100 and current_pos 50, it is 150*100/200 = 75.
				percentage = ((finishedSize + current_pos) * 100 ) / entrySize;

				if (DEBUG && lastPercentage != percentage)
				{
					lastPercentage = percentage;
					Log.v(TAG, "Extracting percentage: " + percentage);
				}
				if (pCB != null)
					pCB.UnZipCB((int)percentage);

				if (stop_unzip)
				{
					break;
				}
			}
			// The bytes are added even after a stop breaks the loop, so the next entry's
			// percentage continues from here.
			finishedSize += current_pos;
		}
		}
		finally
		{
			// Both streams are closed here, so callers hand them over and must not reuse them.
			DeviceUtils.closeQuietly(in);
			out.close();
		}

		if (DebugHelper.checkOpen())
			Log.v(TAG, "copyInputStream - while leave");

	}

	// True if the target path stays inside the extraction directory
	private static boolean isInsideDir(String unzipPath, String target) throws IOException
	{
		String base = new File(unzipPath).getCanonicalPath();
		String path = new File(target).getCanonicalPath();
		// Adding the separator keeps a sibling such as base plus "2" from passing as a path inside
		// base.
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	/**
	 * @desc unzip zip file
	 * @return true:Success/false:failed
	 */

	public final boolean UnZipFile(String zipfile, String unzipPath, String targetFilename)
	{
		stop_unzip = false;
		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(zipfile);

			if (targetFilename == null)
			{
				// The first pass sums only file sizes, because the copy loop measures progress
				// against file bytes alone.
				entrySize = 0;
				finishedSize = 0;
				Enumeration<? extends ZipEntry> entries = zipFile.getEntries();
				while (entries.hasMoreElements())
				{
					ZipEntry entry = (ZipEntry)entries.nextElement();
					if (entry != null)
					{
						if (!entry.isDirectory())
						{
							entrySize += entry.getSize();
						}
					}
				}

				entries = zipFile.getEntries();
				while (entries.hasMoreElements())
				{
					if (stop_unzip)
						break;
					ZipEntry entry = (ZipEntry)entries.nextElement();
					if (entry != null)
					{
						if (entry.isDirectory())
						{
							// Assume directories are stored parents first then children.
							if(DebugHelper.checkOpen())
								Log.v(TAG, "Unzip:Extracting dirs:"+entry.getName());
							if (isInsideDir(unzipPath, unzipPath + entry.getName()))
								(new File(unzipPath + entry.getName())).mkdir();
							continue;
						}
						// The path is built by plain concatenation, so unzipPath must end with a
						// separator. Any entry whose resolved path falls outside unzipPath is
						// skipped.
						String tmp = unzipPath + entry.getName();
						if (!isInsideDir(unzipPath, tmp))
							continue;
						CreateFileFolder(tmp);
						if(DebugHelper.checkOpen())
							Log.v(TAG, "Unzip:Extracting file: " + tmp + ",entry size:" + entry.getSize());
						copyInputStream(new BufferedInputStream(zipFile.getInputStream(entry)), new BufferedOutputStream(new FileOutputStream(tmp)));
					}
				}
				zipFile.close();	
			}
			else
			{
				// A name not in the archive writes nothing and still returns true.
				ZipEntry entry = zipFile.getEntry(targetFilename);
				if (entry != null)
				{
					if (DEBUG)
						Log.v(TAG, "Unzip:Extracting: target is not null");
					String tmp = unzipPath + entry.getName();
					entrySize = entry.getSize();
					finishedSize = 0;
					if (isInsideDir(unzipPath, tmp))
					{
						CreateFileFolder(tmp);
						copyInputStream(new BufferedInputStream(zipFile.getInputStream(entry)), new BufferedOutputStream(new FileOutputStream(tmp)));
					}
				}
				zipFile.close();
			}
		}
		catch (IOException err)
		{
			Log.e(TAG, "Unhandled exception:");
			err.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// This also closes the archive on the exception paths, where the close calls above are
			// never reached.
			ZipFile.closeQuietly(zipFile);
		}
		return true;
	}
	
	
	public void CreateFileFolder(String filePath)
	{
		try 
		{
			File f = new File(filePath);
			File folder = f.getParentFile();
			if (!folder.exists())
			{
				folder.mkdirs();
			}
		} catch (Exception e)
		{	
			e.printStackTrace();
		}
		
	}
	public void StopUnZip()
	{
		// This only sets the flag. Extraction stops after the current buffer is written, and later
		// entries are skipped.
		stop_unzip=true;
	}
	
	public boolean IsCanceled()
	{
		return stop_unzip;
	}
	
}
