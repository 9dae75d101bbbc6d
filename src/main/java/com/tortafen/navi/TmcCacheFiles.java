/*
 * Caches TMC data strings in files, one cache area per TmcType. saveTmcData appends to the file at
 * getSavePath with ';' between entries. uploadCache reads the first line of each file in
 * getCacheDir, sends it through WebAgent, then deletes the file. trimCache removes the file with
 * the smallest numeric name when the count passes maxCacheFiles.
 */
package com.tortafen.navi;

import android.content.Context;

import com.tortafen.json.WebAgent;
import com.tortafen.request.DeviceArrayRequest;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TmcCacheFiles {

	// Follow UploadTmcThread debug setting
	public static int maxUploadCount = 24;
	/**
	 * 744 (24 × 31), or 5 when UploadTmcThread.DEBUG is set. It is computed once at class init, so
	 * later changes to maxUploadCount do not alter it.
	 */
	public static int maxCacheFiles = UploadTmcThread.DEBUG ? 5 : maxUploadCount * 31;

	/**
	 * Uploads up to maxUploadCount cached TMC files to the server and deletes each uploaded file.
	 */
	public static void uploadCache(Context context, TmcType type) {
		if (hasCache(context, type)) // 目前有快取資料夾
		{
			try
			{
				File[] files = listCacheFiles(context, type);
				if(null == files)
				{
					return;
				}
				int limit = maxUploadCount;
				// limit is min(files.length, maxUploadCount): 30 files send 24, 10 files send 10.
				// Which files come first depends on listFiles order.
				if (files.length <= maxUploadCount) // 檔案數量比設定值還小
				{
					limit = files.length;
				}
				for (int i = 0; i < limit; i++) {

					File file = null;

					file = files[i];

					String content = readCacheFile(context, file, type); // 取資料夾裡面的 TMC_DATA
					// Empty or unreadable files are skipped and left in place.
					if (content == null || content.isEmpty())
						continue;
					DebugLog.logDebug("TmcCacheFileAgent",
							"Has cache,start to upload " + file.getAbsolutePath() + "...");

					DeviceArrayRequest request = UploadTmcThread.createUploadRequest(context, content);
					if (type == TmcType.LineTmcRoadArray) {
						DebugLog.logDebug("TmcCacheFileAgent",
								"Has line_cache,start to upload " + file.getAbsolutePath() + " to line speed updateStaticTimeTmcRoadArray");
						WebAgent.TmcApi.updateStaticTmcRoadArray(context, request);
					} else if (type == TmcType.DotTmcArray) {
						DebugLog.logDebug("TmcCacheFileAgent",
								"Has dot_cache,start to upload " + file.getAbsolutePath() + " to line speed updateStaticTimeTmcArray");
						WebAgent.TmcApi.updateStaticTmcArray(context, request);
					}
					// Deletion follows handing off the request and does not check its result. An
					// exception in the loop stops the remaining files.
					deleteCacheFile(context, file);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			DebugLog.logDebug("TmcCacheFileAgent", "no cache...");
		}
	}

	public static void saveTmcData(Context context, String TmcArray, TmcType type){
		try {
			DebugLog.logDebug("TmcCacheFileAgent", "SaveTmcData:" + TmcArray + "," + "Type:" + type);

			File f = new File(getSavePath(context, type));

			// Checked before FileWriter creates the file, so the ';' separator is only written
			// between entries: saving "a" then "b" gives "a;b". No newline is written, which keeps
			// everything on the single line readCacheFile reads.
			boolean append = f.exists(); //檔案存在，會附加上去
			FileWriter fw = new FileWriter(f, true);
			try {
				if (append) {
					fw.append(";");
				}
				fw.append(TmcArray);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void trimCache(Context context, TmcType type) {
    	//超過上限時刪除最舊的檔案
		try {
			File[] files = new File(getCacheDir(context, type)).listFiles();
			// A missing directory makes listFiles null, and the exception is caught. At most one
			// file is deleted per call.
			if (files.length > maxCacheFiles)
			{
				final File oldestFile = findOldestFile(files);
				if (oldestFile != null)
				{
					oldestFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * File names are parsed as integers and the smallest wins. Names at or above the starting
	 * bound are never picked. A name that doesn't parse ends the scan and returns the best found
	 * so far.
	 */
	static File findOldestFile(File[] files) {
		File oldestFile = null;
		try {
			int minName = 2099123113;
			for (int i = 0, cnt = files.length; i < cnt; i++) {
				File file = files[i];
				String name = file.getName();
				int value = Integer.valueOf(name);
				if (value < minName) {
					minName = value;
					oldestFile = file;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oldestFile;
	}

	public static File[] listCacheFiles(Context context, TmcType type)
	{
		return new File(getCacheDir(context, type)).listFiles();
	}

	/**
	 * Reads only the first line; returns null on an I/O error or an empty file.
	 */
	public static String readCacheFile(Context context, File file, TmcType type)
	{
		String content = null;
		try {
			BufferedReader buff = null;
			DebugLog.logDebug("TmcCacheFileAgent",
					"readAllTmcSpotData");
			buff = new BufferedReader(new FileReader(file));
			try {
				// 讀取 TMC_DATA
				content = buff.readLine();
			} finally {
				buff.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return content;
	}

	public static void deleteCacheFile(Context context, File file) {
		try {
			DebugLog.logDebug("TmcCacheFileAgent",
					"deleteCacheFile");
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * False for a null context, a missing directory (listFiles null) or an empty one.
	 */
	public static boolean hasCache(Context context, TmcType type) {
		if (context == null)
			return false;

		try {
			File[] files = new File(getCacheDir(context, type)).listFiles();
			if (files == null)
				return false;
			return files.length > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getSavePath(Context context, TmcType type){
		return DataDirectoryHelper.TmcCachePaths.getTmcCacheDir(context, type);
	}

	public static String getCacheDir(Context context, TmcType type){
		return DataDirectoryHelper.TmcCachePaths.getTmcCacheSubPath(context, type);
	}

	public static enum TmcType {
		LineTmcRoadArray,
		DotTmcArray
	}
}
