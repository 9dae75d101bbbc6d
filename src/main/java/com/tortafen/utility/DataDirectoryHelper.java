/*
 * Resolves and caches the filesystem locations the navigation app uses on Android storage volumes:
 * the map data root, the download temp and unzip folders, user data, caches and voice resources.
 * initFolderNames must run first, because every path builder joins the folder-name fields it
 * fills. Root discovery probes the storage directories, the secondary storage dir, the sdcard list
 * and /mnt/sdcard in turn, then falls back to the external, internal or primary storage path.
 * Resolved roots stay in static fields until clearCachedPaths resets them. The saved StorageType
 * choice (internal, external or default) decides which root the temp, unzip and destination paths
 * use.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.jni.DBLib;
import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.TmcCacheFiles;
import com.tortafen.utility.AppSettings.StorageType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Static-only holder of path logic; all state lives in static fields shared by the nested classes.
 */
public class DataDirectoryHelper
{
	public static String TAG = "DataDirectoryHelper";

	/**
	 * Relative folder names taken from string resources by initFolderNames; they are null until
	 * that call, so path builders used earlier would join null segments.
	 */
	public static String mapFolderName;
	public static String tempFolderName;
	public static String unzipFolderName;
	public static String unzipMapFolderName;
	public static String vrFolderName;
	public static String userDataFolderName;
	/**
	 * Read once when the class loads, so later changes to the debug flag reach only the methods
	 * that call DebugHelper.isDebugEnabled() directly.
	 */
	public static boolean debugEnabled = DebugHelper.isDebugEnabled();

	/**
	 * Stores the application context for the context-free getters and derives the nested folder
	 * names, for example temp name T and map name M give T/Unzip, T/Unzip/M and T/Unzip/VR.
	 */
	public static void initFolderNames(Context context)
	{
		// Keeps the application context rather than the given one, so this static field does not
		// hold the caller's own context.
		appContext = context.getApplicationContext();
		mapFolderName = context.getResources().getString(R.string.EVVOVO_FOLDER_MAP);
		userDataFolderName = context.getString(R.string.EVVOVO_FOLDER_USER_DATA);
		tempFolderName = context.getString(R.string.EVVOVO_FOLDER_TEMP);

		// The order matters: tempFolderName must be set before unzipFolderName, and both the unzip
		// and map names before unzipMapFolderName.
		unzipFolderName = DirectoryUtils.joinPath(tempFolderName, "Unzip");
		unzipMapFolderName = DirectoryUtils.joinPath(unzipFolderName, mapFolderName);
		vrFolderName = DirectoryUtils.joinPath(unzipFolderName, "VR");
	}

	/**
	 * Lazily resolved absolute roots; null means not resolved yet, and clearCachedPaths sets all
	 * of them back to null.
	 */
	static String naviEnginePath;
	public static String mapRootPath;
	public static String userDataRootPath;
	public static String mapTempRootPath;
	public static String externalSdPath;
	public static String internalSdPath;

	// region Temp file paths logic

	public static class TempPaths
	{

		// Set when a root path was found but the map folder under it is not creatable
		public static boolean sdFallbackUsed = false;

		// Root path at which the map folder check failed
		public static String fallbackRootPath;

		/**
		 * Picks the root by the saved storage type: internal uses the internal sd path, external
		 * the external sd path, and any other value (the default) uses the discovered map temp
		 * root. The temp folder name is then appended.
		 */
		public static String getTempFolderPath(Context context)
		{
			String tempFolderPath;

			final int typeUserSelect = StorageType.getStorageType(context);

			if (typeUserSelect == StorageType.typeInternal)
			{
				tempFolderPath = DirectoryUtils.joinPath(getInternalSdCardPath(context), tempFolderName);
			}
			else if (typeUserSelect == StorageType.typeExternal)
			{
				tempFolderPath = DirectoryUtils.joinPath(getExternalSdCardPath(context), tempFolderName);
			}
			else
			{
				tempFolderPath = DirectoryUtils.joinPath(findMapTempRootPath(context), tempFolderName);
			}

			Log.i(TAG, "getTempFolderPath:" + tempFolderPath);

			return tempFolderPath;
		}

		/**
		 * Ignores the storage type and always builds the temp folder under the internal sd path.
		 */
		public static String getTempVRFolderPath(Context context)
		{
			String tempVRFolderPath = DirectoryUtils.joinPath(getInternalSdCardPath(context), tempFolderName);

			Log.i(TAG, "getTempVRFolderPath:" + tempVRFolderPath);

			return tempVRFolderPath;
		}

		/**
		 * Same three-way root choice as getTempFolderPath, joined with the unzip folder name
		 * instead.
		 */
		public static String getUnzipFolderPath(Context context)
		{
			String unzipFolderPath;

			final int typeUserSelect = StorageType.getStorageType(context);

			if (typeUserSelect == StorageType.typeInternal)
			{
				unzipFolderPath = DirectoryUtils.joinPath(getInternalSdCardPath(context), unzipFolderName);
			}
			else if (typeUserSelect == StorageType.typeExternal)
			{
				unzipFolderPath = DirectoryUtils.joinPath(getExternalSdCardPath(context), unzipFolderName);
			}
			else
			{
				unzipFolderPath = DirectoryUtils.joinPath(findMapTempRootPath(context), unzipFolderName);
			}
			Log.i(TAG, "getUnzipFolderPath:" + unzipFolderPath);

			return unzipFolderPath;
		}

		/**
		 * For the default storage type the destination uses the map temp root, not the root
		 * findMapRootPath returns, so the two can differ.
		 */
		public static String getDestMapFolderPath(Context context)
		{
			String destMapFolderPath;

			final int typeUserSelect = StorageType.getStorageType(context);
			if (typeUserSelect == StorageType.typeInternal)
			{
				destMapFolderPath = DirectoryUtils.joinPath(getInternalSdCardPath(context), mapFolderName);
			}
			else if (typeUserSelect == StorageType.typeExternal)
			{
				destMapFolderPath = DirectoryUtils.joinPath(getExternalSdCardPath(context), mapFolderName);
			}
			else
			{
				destMapFolderPath = DirectoryUtils.joinPath(findMapTempRootPath(context), mapFolderName);
			}

			Log.i(TAG, "getDestMapFolderPath:" + destMapFolderPath);

			return destMapFolderPath;
		}

		/**
		 * Same three-way root choice, joined with the nested unzip/map folder name built in
		 * initFolderNames.
		 */
		public static String getUnzipMapFolderPath(Context context)
		{
			String unzipMapFolderPath;

			final int typeUserSelect = StorageType.getStorageType(context);
			if (typeUserSelect == StorageType.typeInternal)
			{
				unzipMapFolderPath = DirectoryUtils.joinPath(getInternalSdCardPath(context), unzipMapFolderName);
			}
			else if (typeUserSelect == StorageType.typeExternal)
			{
				unzipMapFolderPath = DirectoryUtils.joinPath(getExternalSdCardPath(context), unzipMapFolderName);
			}
			else
			{
				unzipMapFolderPath = DirectoryUtils.joinPath(findMapTempRootPath(context), unzipMapFolderName);
			}

			Log.i(TAG, "getUnzipMapFolderPath:" + unzipMapFolderPath);

			return unzipMapFolderPath;
		}

		/**
		 * Like getTempVRFolderPath, this is always under the internal sd path whatever storage
		 * type is saved.
		 */
		public static String getVRUnzipFolderPath(Context context)
		{
			String unzipVRFolderPath = DirectoryUtils.joinPath(getInternalSdCardPath(context), vrFolderName);

			Log.i(TAG, "getVRUnzipFolderPath:" + unzipVRFolderPath);

			return unzipVRFolderPath;
		}
	}

	// --- findMapRootPath logic ---
	public static String findMapRootPath(Context context)
	{
		// Returns the cached root once set. Otherwise it looks for a volume that already has the
		// map folder, and only if none has one does it take the fallback root. The result is
		// cached either way.
		if (mapRootPath != null)
		{
			return mapRootPath;
		}
		// findExistMapRootPath2 checks only that the folder exists, not that it is writable, and
		// returns null when no probe finds it.
		mapRootPath = findExistMapRootPath2(context, mapFolderName);

		if (mapRootPath == null)
		{
			mapRootPath = findFallbackRootPath(context);
		}
		// The user data and temp roots logged here are whatever is cached at this point and may
		// still be null.
		DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "findSdCardPathContainEngineFolder(): end\n mMapRootPath:" + mapRootPath + "\n mUserDataRootPath:" + userDataRootPath + "\n mMapTempRootPath:" + mapTempRootPath);
		return mapRootPath;
	}

	// --- findMapTempRootPath logic ---
	public static String findMapTempRootPath(Context context)
	{
		// Temp root discovery requires a creatable folder on the candidate volume; when every
		// probe fails, the same fallback chain as findMapRootPath is used and cached.
		if (mapTempRootPath == null)
		{
			mapTempRootPath = findDownloadMapTempRootPath2(context, tempFolderName);
			if (mapTempRootPath == null)
			{
				mapTempRootPath = findFallbackRootPath(context);
			}
		}
		return mapTempRootPath;
	}

	/**
	 * Within this class userDataRootPath is set only here, so the user data root is always the
	 * internal sd path once resolved.
	 */
	public static String getUserDataRootPath(Context context)
	{
		if (userDataRootPath == null)
		{
			userDataRootPath = getFallbackInternalPath(context);
		}
		return userDataRootPath;
	}

	// Fallback root path used when no existing map or temp folder root was found
	static String findFallbackRootPath(Context context)
	{
		// Prefers the external sd path, then the internal one, then the primary external storage
		// directory from Environment.
		String fallback = getExternalSdCardPath(context);
		if (fallback == null)
		{
			fallback = getInternalSdCardPath(context);
		}
		if (fallback == null)
		{
			fallback = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return fallback;
	}

	// Fallback user data path resolution when mUserDataRootPath is null
	static String getFallbackInternalPath(Context context)
	{
		return getInternalSdCardPath(context);
	}

	/**
	 * Free bytes on the volume holding the path, as block size times available blocks; for example
	 * 4096-byte blocks × 1,000,000 free gives 4,096,000,000. The long getters need API 18, so
	 * older levels use the int ones. StatFs rejects an invalid path with IllegalArgumentException,
	 * which yields 0. Several methods compare these counts to decide whether two paths share a
	 * volume.
	 */
	static long getAvailableBytes(String path)
	{
		long freeSpace = 0L;
		final File dir = new File(path);

		try
		{
			final StatFs statFs = DirectoryUtils.StatFsHelper.getStatFs(dir.getPath());
			long blockSizeBytes;
			long availableBlocks;
			if (Build.VERSION.SDK_INT >= 18)
			{
				blockSizeBytes = statFs.getBlockSizeLong();
				availableBlocks = statFs.getAvailableBlocksLong();
			}
			else
			{
				blockSizeBytes = statFs.getBlockSize();
				availableBlocks = statFs.getAvailableBlocks();
			}
			freeSpace = blockSizeBytes * availableBlocks;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		return freeSpace;
	}

	// region need download sd card dialog logic
	public static boolean needShowDownloadSdDialog2(Context context, boolean isSelectedMapDb, long requiredSpaceBytes)
	{
		// isInternal is true only for typeDefault, meaning no storage has been picked yet.
		int storageType = StorageType.getStorageType(context);
		boolean isInternal = storageType == StorageType.typeDefault;

		final long internalAvailable = getInternalSdSize(context);
		final long externalAvailable = getExternalSdSize(context);
		// Equal free-byte counts are taken as the same volume, so an external path reporting
		// exactly the internal free space, or 0 bytes, does not count as a card.
		final boolean hasExternalSdCard = (externalAvailable > 0 && internalAvailable != externalAvailable);

		boolean nothaveEnoughSpace;

		if (storageType == StorageType.typeInternal)
		{
			// "Not enough" includes an exact fit: 2,000 bytes free against 2,000 required gives 0,
			// which counts as short.
			nothaveEnoughSpace = (internalAvailable - requiredSpaceBytes) <= 0;
		}
		else if (storageType == StorageType.typeExternal)
		{
			nothaveEnoughSpace = (externalAvailable - requiredSpaceBytes) <= 0;
		}
		else
		{
			// With the default type no volume is chosen yet, so space is never reported short
			// here.
			nothaveEnoughSpace = false;
		}

		boolean is = false;
		// The dialog shows when a map DB is selected, a card exists and no storage is chosen, or
		// when the chosen volume is short and a card exists; without a card it is never shown.
		if (isSelectedMapDb && hasExternalSdCard && isInternal)
		{
			is = true;
		}
		else if (nothaveEnoughSpace && hasExternalSdCard)
		{
			is = true;
		}

		DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "needShowDownloadSdDialog():" + is + "\n isSelectedMapDb:" + isSelectedMapDb + "\n hasExternalSdCard:" + hasExternalSdCard + "\n notSelectedSdCard:" + isInternal + "\n nothaveEnoughSpace:" + nothaveEnoughSpace);

		return is;
	}
	// endregion

	// region Update current map location type logic
	public static void updateCurrentMapLocationType2(Context context)
	{
		// Sets the saved storage type from what is on disk, unless a temp map DB download is
		// pending, in which case the earlier choice is kept.
		final String mapVersion = MapState.readMapVersion(context);
		final boolean hasMapVersion = (mapVersion != null && mapVersion.length() > 0);
		// Resolving the engine path also resolves and caches the map root as a side effect.
		final String curEngineDBPath = getNaviEnginePath(context);

		if (!StorageType.hasTempDownloadingMapDb(context))
		{
			// sdFallbackUsed is set by checkFolderRootPath when a map folder root was found but
			// the folder there is not creatable, and it forces internal storage.
			if (TempPaths.sdFallbackUsed)
			{
				// The map folder was found but is not creatable
				StorageType.setStorageType(context, StorageType.typeInternal);
			}
			else if (hasMapVersion)
			{
				// Only an installed map version is placed by volume; without one the type returns
				// to the default.
				if (isCurEngineDBInExternalSD2(context, curEngineDBPath))
				{
					StorageType.setStorageType(context, StorageType.typeExternal);
				}
				else
				{
					StorageType.setStorageType(context, StorageType.typeInternal);
				}
			}
			else
			{
				StorageType.setStorageType(context, StorageType.typeDefault);
			}
		}
		else
		{
			// During a pending download the previous choice stays, except that an external choice
			// with no external path left clears the pending flag and switches to internal.
			final int previousDownloadType = StorageType.getStorageType(context);
			DebugLog.logDebug(debugEnabled, TAG, "hasTempDownloadingMapDB(), previousType:" + previousDownloadType);

			if (previousDownloadType == StorageType.typeExternal)
			{
				if (getExternalSdCardPath(context) == null)
				{
					DebugLog.logDebug(debugEnabled, TAG, "cannot find external sd path, change dowload type to internal");
					StorageType.setTempDownloading(context, false);
					StorageType.setStorageType(context, StorageType.typeInternal);
				}
			}
		}

		Log.i(TAG, "updateCurrentMapLocationType(), curEngineDBPath:" + curEngineDBPath);
	}
	// endregion

	// region Is current engine DB in external sd logic
	public static boolean isCurEngineDBInExternalSD2(Context context, String curEngineDBPath)
	{
		// Treats the engine path as external when its volume's free bytes differ from the internal
		// volume's and an external volume reports nonzero free bytes. For example, internal
		// 10,000, engine path 3,000 and external 3,000 gives true. The path must be non-null.
		final long internalSizeBytes = getInternalSdSize(context);
		final long currentSizeBytes = getAvailableBytes(curEngineDBPath);
		final long externalSizeBytes = getExternalSdSize(context);

		final boolean isPathNotInternal = (internalSizeBytes != currentSizeBytes);
		final boolean isCurEngineDBInExternalSD = (isPathNotInternal && externalSizeBytes != 0);
		// A path containing this fixed string makes the method return true whatever the byte
		// counts are.
		final boolean isContainPackageName = curEngineDBPath.contains("com.tortafen");

		DebugLog.logDebug(debugEnabled, TAG, "isCurEngineDBInExternalSD(), internalSize:" + internalSizeBytes);
		DebugLog.logDebug(debugEnabled, TAG, "isCurEngineDBInExternalSD(), externalSize:" + externalSizeBytes);
		DebugLog.logDebug(debugEnabled, TAG, "isCurEngineDBInExternalSD(), currentSize:" + currentSizeBytes);
		DebugLog.logDebug(debugEnabled, TAG, "isCurEngineDBInExternalSD(). isContainPackageName:" + isContainPackageName);

		DebugLog.logDebug(debugEnabled, TAG, "isCurEngineDBInExternalSD(), isContainPackageName:" + isContainPackageName);
		DebugLog.logDebug(debugEnabled, TAG, "isCurEngineDBInExternalSD(), isCurEngineDBInExternalSD:" + isCurEngineDBInExternalSD);
		DebugLog.logDebug(debugEnabled, TAG, "isCurEngineDBInExternalSD(), return:" + (isCurEngineDBInExternalSD || isContainPackageName));

		return isCurEngineDBInExternalSD || isContainPackageName;
	}
	// endregion

	// region Get internal/external storage size helper methods
	public static long getExternalSdSize(Context context)
	{
		// Returns 0 when no external path resolves, which callers read as no card.
		final String externalSdcard = getExternalSdCardPath(context);
		final long externalSdcardSize;

		if (externalSdcard != null)
		{
			externalSdcardSize = getAvailableBytes(externalSdcard);
		}
		else
		{
			externalSdcardSize = 0L;
		}

		Log.d(TAG, "externalSdcard:" + externalSdcard + "\nsize:" + externalSdcardSize);
		return externalSdcardSize;
	}

	public static long getInternalSdSize(Context context)
	{
		// Returns 0 only when no internal path resolves; the value becomes the baseline the
		// external checks compare against.
		final String internalSdcard = getInternalSdCardPath(context);
		final long internalSdcardPathSize;

		if (internalSdcard != null)
		{
			internalSdcardPathSize = getAvailableBytes(internalSdcard);
		}
		else
		{
			internalSdcardPathSize = 0L;
		}

		Log.d(TAG, "internalSdcard:" + internalSdcard);
		Log.d(TAG, "internalSdcardPath size:" + internalSdcardPathSize);

		return internalSdcardPathSize;
	}
	// endregion

	// endregion

	// region Find engine DB path logic

	static String checkFolderRootPath(Context context, String checkFolderRootPath, String folderName)
	{
		// Returns the root when the folder under it is creatable. If it is not and the folder is
		// the map folder, the root is still returned and the fallback flags in TempPaths are
		// recorded. Any other folder gives null, as does a null root.
		String resultRootPath = null;

		if (checkFolderRootPath != null)
		{
			boolean isDirSuccess = isFolderCreatableAt(checkFolderRootPath, folderName);

			DebugLog.logDebug(debugEnabled, TAG, "checkFolderRootPath checkFolderRootPath:" + checkFolderRootPath + ", isSuccess:" + isDirSuccess);

			if (isDirSuccess)
			{
				resultRootPath = checkFolderRootPath;
			}
			else if (folderName.equals(mapFolderName))
			{
				TempPaths.sdFallbackUsed = true;
				TempPaths.fallbackRootPath = checkFolderRootPath;
				resultRootPath = checkFolderRootPath;

				DebugLog.logDebug(debugEnabled, TAG, "checkFolderRootPath fial()\n rootPath:" + checkFolderRootPath + ",folderName:" + folderName);
			}
		}

		return resultRootPath;
	}

	/**
	 * Runs the probes in order and returns the first root found. Because each step returns as soon
	 * as a root is found, pickLargerRootPath always gets a null lastPath here and passes the
	 * current candidate through unchanged.
	 */
	static String findExistMapRootPath2(Context context, String folderName)
	{

		DebugLog.logDebug(debugEnabled, TAG, "findExistMapRootPath() start ----------------------------- folderName:" + folderName);

		// 1. Check by compat api
		String mRootPath = findPathByCheckingAllCompatApi(context, folderName);
		String lastRootPath = pickLargerRootPath(mRootPath, null, folderName); // always null for first step
		DebugLog.logDebug(debugEnabled, TAG, "1:findExistMapRootPath() mRootPath :" + mRootPath);
		DebugLog.logDebug(debugEnabled, TAG, "1:findExistMapRootPath() lastRootPath :" + lastRootPath);
		if (lastRootPath != null)
		{
			return lastRootPath;
		}

		// 2. Check the secondary storage dir
		mRootPath = findPathFromCompatApi(context, folderName);
		lastRootPath = pickLargerRootPath(mRootPath, lastRootPath, folderName);
		DebugLog.logDebug(debugEnabled, TAG, "2:findExistMapRootPath() mRootPath :" + mRootPath);
		DebugLog.logDebug(debugEnabled, TAG, "2:findExistMapRootPath() lastRootPath :" + lastRootPath);
		if (lastRootPath != null)
		{
			return lastRootPath;
		}

		// 3. Use get sdcard path list
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			mRootPath = findPathFromSdcardList(context, folderName, false);
			lastRootPath = pickLargerRootPath(mRootPath, lastRootPath, folderName);
			DebugLog.logDebug(debugEnabled, TAG, "3:findExistMapRootPath() mRootPath :" + mRootPath);
			DebugLog.logDebug(debugEnabled, TAG, "3:findExistMapRootPath() lastRootPath :" + lastRootPath);
		}

		// Last resort, checking only that the folder exists under /mnt/sdcard.
		if (lastRootPath == null)
		{
			File mapFolder = new File(DirectoryUtils.joinPath("/mnt/sdcard", folderName));
			if (mapFolder != null && mapFolder.exists())
			{
				lastRootPath = pickLargerRootPath("/mnt/sdcard", lastRootPath, folderName);
			}
		}

		return lastRootPath;
	}

	/**
	 * Follows the same probe order as findExistMapRootPath2, but every candidate must pass
	 * checkFolderRootPath. The sdcard-list step runs on all API levels and tests creatability, and
	 * there is no /mnt/sdcard step, so a null result sends the caller to its fallback chain.
	 */
	static String findDownloadMapTempRootPath2(Context context, String folderName)
	{

		DebugLog.logDebug(debugEnabled, TAG, "findDownloadMapTempRootPath() start ----------------------------- folderName:" + folderName);

		// 1. Check by compat api
		String mRootPath = findPathByCheckingAllCompatApi(context, folderName);
		mRootPath = checkFolderRootPath(context, mRootPath, folderName);
		String lastRootPath = pickLargerRootPath(mRootPath, null, folderName);
		DebugLog.logDebug(debugEnabled, TAG, "1:findDownloadMapTempRootPath() " + "findPathByCheckingAllCompatApi " + "mRootPath :" + mRootPath);
		DebugLog.logDebug(debugEnabled, TAG, "1:findDownloadMapTempRootPath() " + "findPathByCheckingAllCompatApi " + "lastRootPath :" + lastRootPath);
		if (lastRootPath != null)
		{
			return lastRootPath;
		}

		mRootPath = findPathFromCompatApi(context, folderName);
		mRootPath = checkFolderRootPath(context, mRootPath, folderName);
		lastRootPath = pickLargerRootPath(mRootPath, lastRootPath, folderName);
		DebugLog.logDebug(debugEnabled, TAG, "2:findDownloadMapTempRootPath() " + "findPathFromCompatApi " + "mRootPath :" + mRootPath);
		DebugLog.logDebug(debugEnabled, TAG, "2:findDownloadMapTempRootPath() " + "findPathFromCompatApi " + "lastRootPath :" + lastRootPath);
		if (lastRootPath != null)
		{
			return lastRootPath;
		}

		mRootPath = findPathFromSdcardList(context, folderName, true);
		mRootPath = checkFolderRootPath(context, mRootPath, folderName);
		lastRootPath = pickLargerRootPath(mRootPath, lastRootPath, folderName);
		DebugLog.logDebug(debugEnabled, TAG, "3:findDownloadMapTempRootPath() " + "findPathFromSdcardList " + "mRootPath :" + mRootPath);
		DebugLog.logDebug(debugEnabled, TAG, "3:findDownloadMapTempRootPath() " + "findPathFromSdcardList " + "lastRootPath :" + lastRootPath);

		return lastRootPath;
	}

	/**
	 * A null candidate keeps the previous path. For the map folder with both paths set, the higher
	 * map version wins and a tie keeps lastPath: versions 20 and 20 keep lastPath, while 21 over
	 * 20 takes curPath. Any other folder name always takes curPath.
	 */
	static String pickLargerRootPath(String curPath, String lastPath, String folderName)
	{
		if (curPath == null)
		{
			return lastPath;
		}

		if (lastPath != null)
		{
			if (folderName.equals(mapFolderName))
			{
				return ((getMapVersion(curPath) <= getMapVersion(lastPath)) ? lastPath : curPath);
			}
		}

		return curPath;
	}

	/**
	 * Asks the native library for the version string of root/mapFolder/MAP and parses it. A
	 * non-numeric or null string makes Integer.valueOf throw NumberFormatException, so the version
	 * is 0.
	 */
	static int getMapVersion(String rootPath)
	{
		if (rootPath == null)
		{
			return 0;
		}

		final String mapVersion = DBLib.GetMapVersion(DirectoryUtils.joinPath(rootPath, mapFolderName + "/MAP"));
		int mapVersionInt = 0;
		try
		{
			mapVersionInt = Integer.valueOf(mapVersion);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		return mapVersionInt;
	}

	/**
	 * Walks the storage dirs from last to first and stops at the first that exists and contains
	 * the folder, so later entries take priority. Any exception leaves the result null.
	 */
	static String findPathByCheckingAllCompatApi(Context context, String folderName)
	{
		String rootPath = null;
		try
		{
			File[] files = StoragePaths.getStorageDirs(context);
			if (files != null)
			{
				for (int i = files.length - 1; i >= 0; i--)
				{
					File path = files[i];
					if (path != null && path.exists())
					{
						File mapFolder = getFolderFile(path.getAbsolutePath(), folderName);
						if (mapFolder != null && mapFolder.exists())
						{
							DebugLog.logDebug(debugEnabled, TAG, "findPathByCheckingAllCompatApi, path:" + path);
							rootPath = path.getAbsolutePath();
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rootPath;
	}
	// endregion

	// region Get storages logic
	public static String getInternalSdCardPath(Context context)
	{
		DebugHelper.logDebug(TAG, "***** find Internal SdCardPath()");

		// The context is not consulted; /mnt/sdcard is used when it exists and is creatable,
		// otherwise the primary external storage directory. The result is cached even when it came
		// from the fallback.
		String resultPath = null;
		if (internalSdPath != null)
		{
			resultPath = internalSdPath;
		}
		else
		{
			try
			{
				File internalSdCardPath = new File("/mnt/sdcard");
				if (isCreatableDir(internalSdCardPath))
				{
					resultPath = "/mnt/sdcard";
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (resultPath == null)
			{
				resultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}

			internalSdPath = resultPath;
		}

		return internalSdPath;
	}

	/**
	 * Tries three strategies in turn: a sdcard-list entry that differs from /mnt/sdcard, the
	 * secondary storage dir, and on API 23+ the app files dir. Only a non-null result is cached,
	 * so when no card is found every call probes again.
	 */
	public static String getExternalSdCardPath(Context context)
	{
		DebugHelper.logDebug(TAG, "***** find External SdCardPath()");
		String resultPath = null;

		if (externalSdPath != null)
		{
			DebugHelper.logDebug(TAG, "Already found external SD:" + externalSdPath);
			resultPath = externalSdPath;
		}
		else
		{
			try
			{
				File internalSdCardPath = new File("/mnt/sdcard");
				// An empty or unlistable /mnt/sdcard disables this strategy: a count of 0 fails
				// the check, and a null listing throws, which the catch swallows.
				int sdcardFileCount = internalSdCardPath.list().length;
				String[] internalSdcardFiles = internalSdCardPath.list();

				String[] sdcardDirs = StoragePaths.getSdcardPaths(context);
				for (String sdcardDir : sdcardDirs)
				{
					File extSdcardPath = new File(sdcardDir);
					// A candidate must be creatable and differ from /mnt/sdcard in both entry
					// count and contents, so 12 entries against 12 is rejected even when names
					// differ. The loop does not break, so the last match wins.
					if (isCreatableDir(extSdcardPath) && sdcardFileCount > 0 && extSdcardPath.list().length != sdcardFileCount && internalSdcardFiles != null && !Arrays.equals(extSdcardPath.list(), internalSdcardFiles))
					{
						resultPath = sdcardDir;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (resultPath == null)
			{
				// Fall back to the secondary storage dir
				File extSdcardDir = StoragePaths.getSecondaryStorageDir(context);
				if (extSdcardDir != null)
				{
					DebugHelper.logDebug(TAG, "-4.4.2取得外部記憶路徑,  extSdcardDir:" + extSdcardDir.getPath());
					final long internalSdcardPathSize = getInternalSdSize(context);
					final long extDirSize = getAvailableBytes(extSdcardDir.getPath());
					final boolean isUseFallbackPath = (extSdcardDir != null ? extSdcardDir.getPath() : "").contains("Android/data");

					// The secondary dir is accepted only if its path contains "Android/data" and
					// its free bytes are nonzero and differ from the internal volume's.
					if (isUseFallbackPath && extDirSize > 0 && extDirSize != internalSdcardPathSize)
					{
						resultPath = extSdcardDir.getPath();
					}
				}
				else
				{
					DebugHelper.logDebug(TAG, "-4.4.2取得外部記憶路徑,  extSdcardDir is null");
				}
			}

			// Android 6.0+: use the app files dir when it lies on another volume than the internal storage
			if (resultPath == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// Free-byte counts again stand in for volume identity: the files dir counts as
				// external only when its count differs from the internal one.
				final long internalSdcardPathSize = getInternalSdSize(context);
				String fallbackFilesPath = context.getFilesDir().getPath();
				final long fallbackFilesPathSize = getAvailableBytes(fallbackFilesPath);
				if (fallbackFilesPathSize != internalSdcardPathSize)
				{
					resultPath = fallbackFilesPath;
				}
			}

			externalSdPath = resultPath;
		}

		DebugHelper.logDebug(TAG, "***** find External SdCardPath() end,  mExternalSdPath: " + externalSdPath);

		return externalSdPath;
	}

	/**
	 * Scans every sdcard entry without breaking, so the last qualifying entry wins.
	 * needCheckCompat chooses between a creatable check and a plain existence check.
	 */
	static String findPathFromSdcardList(Context context, String folderName, boolean needCheckCompat)
	{
		String rootPath = null;
		String[] sdcardDirs = StoragePaths.getSdcardPaths(context);

		for (String sdcardDir : sdcardDirs)
		{
			File mapFolder = getFolderFile(sdcardDir, folderName);
			if (needCheckCompat)
			{
				if (isFolderCreatableAt(sdcardDir, folderName))
				{
					rootPath = sdcardDir;
				}
			}
			else
			{
				if (mapFolder != null && mapFolder.exists())
				{
					rootPath = sdcardDir;
				}
			}
		}

		return rootPath;
	}

	/**
	 * Checks only the secondary storage dir and returns it when the folder already exists there.
	 */
	static String findPathFromCompatApi(Context context, String folderName)
	{
		String rootPath = null;
		File extSdcardDir = StoragePaths.getSecondaryStorageDir(context);
		if (extSdcardDir != null)
		{
			File mapFolder = getFolderFile(extSdcardDir.getAbsolutePath(), folderName);
			if (mapFolder.exists())
			{
				rootPath = extSdcardDir.getAbsolutePath();
			}
		}

		return rootPath;
	}

	static boolean isFolderCreatableAt(String mRootPath, String folderName)
	{
		return isCreatableDir(getFolderFile(mRootPath, folderName));
	}

	static File getFolderFile(String rootPath, String folderName)
	{
		return new File(DirectoryUtils.joinPath(rootPath, folderName));
	}

	// Returns true when the path exists and DirectoryUtils reports it as creatable; false otherwise.
	static boolean isCreatableDir(File path)
	{
		// An IOException from DirectoryUtils is logged and reported as not creatable.
		if (path == null)
		{
			return false;
		}

		boolean isSuccess = false;
		if (path.exists())
		{
			try
			{
				isSuccess = DirectoryUtils.isCreatable(path.getAbsolutePath());
			}
			catch (IOException e)
			{
				Log.e(TAG, "isExistCreatableNaviFolderWithPath(), Try to create file fail,\n path:" + path);
				e.printStackTrace();
			}
		}
		DebugLog.logDebug(debugEnabled, TAG, "isExistCreatableNaviFolderWithPath() \tdbDirPath" + path + " isCreatable:" + isSuccess);
		return isSuccess;
	}

	// endregion

	// region NaviEngine database paths
	public static boolean hasNaviEngineDb(Context context)
	{
		// Tests whether the folder root/mapFolderName exists, not a single file.
		String naviEnginePath = getNaviEnginePath(context);
		File dbFile = new File(naviEnginePath);
		return dbFile.exists();
	}

	public static String getNaviEnginePath(Context context)
	{

		// Built once from the map root; a root found later takes effect only after
		// clearCachedPaths.
		if (naviEnginePath == null)
		{
			naviEnginePath = DirectoryUtils.joinPath(findMapRootPath(context), mapFolderName);
		}
		return naviEnginePath;
	}

	public static boolean hasNaviKingMapFolder(Context context)
	{
		String naviEnginePath = getNaviKingMapPath(context);
		File naviKingDir = new File(naviEnginePath);
		return naviKingDir.exists();
	}

	public static String getNaviKingMapPath(Context context)
	{
		// Returns "" rather than null when the folder is missing; new File("") does not exist, so
		// the existence check above then yields false.
		File dir = new File(DirectoryUtils.joinPath(findMapRootPath(context), "NaviKingMap"));

		if (dir.exists())
		{
			return dir.getAbsolutePath();
		}
		return "";
	}

	// endregion

	public static void clearCachedPaths()
	{
		// Resets only these six roots; TempPaths.sdFallbackUsed, TempPaths.fallbackRootPath and
		// VrPaths' cached path keep their values.
		naviEnginePath = null;
		mapRootPath = null;
		userDataRootPath = null;
		mapTempRootPath = null;
		externalSdPath = null;
		internalSdPath = null;

		DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "clearDbPath():\n mNaviEnginePath:" + naviEnginePath + "\n mMapRootPath:" + mapRootPath + "\n mUserDataRootPath:" + userDataRootPath + "\n mMapTempRootPath:" + mapTempRootPath + "\n mExternalSdPath:" + externalSdPath + "\n mInternalSdPath:" + internalSdPath);
	}

	// region Map & subfolder paths
	public static String getMapFolderPath(Context context)
	{
		return DirectoryUtils.joinPath(getNaviEnginePath(context), "MAP");
	}

	private static String getCacheFolderPath(Context context)
	{
		// Sits on StoragePaths' primary storage path, not under the map root, and is the fallback
		// used by AppCacheDir.
		return DirectoryUtils.joinPath(StoragePaths.getPrimaryStoragePath(context), "cache");
	}

	public static String getDebugFolderPath(Context context)
	{
		return DirectoryUtils.joinPath(getUserDataFolderPath(context), "debug");
	}

	public static String getMapImageFolderPath(Context context)
	{
		return DirectoryUtils.joinPath(getNaviEnginePath(context), "MAP/IMAGE");
	}

	public static String getUserDataFolderPath(Context context)
	{
		return DirectoryUtils.joinPath(getUserDataRootPath(context), userDataFolderName);
	}

	public static String getMapRootFolderPath(Context context)
	{
		return DirectoryUtils.joinPath(findMapRootPath(context), mapFolderName);
	}

	public static String getRegisterFolderPath(Context context)
	{
		return DirectoryUtils.joinPath(getUserDataFolderPath(context), "register");
	}

	// endregion

	// region Sound and voice paths
	public static String getNaviSoundPath(Context context)
	{
		final String naviBinName = "MAP/SND/SOUND_104_NAVI.GSD";
		return DirectoryUtils.joinFilePath(getMapRootFolderPath(context), naviBinName);
	}

	public static String getVrSoundPath(Context context)
	{
		final String naviBinName = "MAP/VR/SOUND_104_VR.bin";
		return DirectoryUtils.joinFilePath(getMapRootFolderPath(context), naviBinName);
	}

	public static String getSpeedOverSoundPath(Context context)
	{
		return DirectoryUtils.joinPath(getNaviEnginePath(context), "MAP/SND/speedOver.vaw");
	}

	public static String getCctvEntryPath(Context context)
	{
		return DirectoryUtils.joinPath(getNaviEnginePath(context), "MAP/CCTV/ENTRY.txt");
	}

	public static String getCctvExitPath(Context context)
	{
		return DirectoryUtils.joinPath(getNaviEnginePath(context), "MAP/CCTV/EXIT.txt");
	}

	// endregion

	// region log directory related
	public static String getSavePath(Context context)
	{
		// Plain concatenation, so a null app files path gives the string "null/SAVE".
		return getAppFilesPath(context) + "/SAVE";
	}

	public static String getDefaultUserSavePath(Context context)
	{
		return getAppFilesPath(context) + "/SAVE/defaultuser";
	}

	// Returns the path of <rootPath>/MAP/check_file_necessary.
	public static String getNecessaryCheckFilePath(String rootPath)
	{
		return new File(rootPath, "/MAP/check_file_necessary").getAbsolutePath();
	}

	// Returns absolute path of the app's external files directory, or the internal files directory as fallback.
	public static String getAppFilesPath(Context context)
	{
		String result;
		try
		{
			// getExternalFilesDir returns null when shared storage is unavailable; the resulting
			// NullPointerException lands in the catch and the internal files dir is used instead.
			result = context.getExternalFilesDir(null).getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				result = context.getFilesDir().getAbsolutePath();
			}
			catch (Exception er)
			{
				er.printStackTrace();
				result = null;
			}
		}

		return result;
	}

	public static void logStorageSizes(Context context)
	{
		// Diagnostic only; it does nothing unless debug is enabled.
		if (!DebugHelper.isDebugEnabled())
		{
			return;
		}

		final String appfileFolderPath = getAppFilesPath(context);
		final long appfileFolderSize = getAvailableBytes(appfileFolderPath);

		DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "getApplicationFileFolder:" + appfileFolderPath + ", size:" + appfileFolderSize);

		final String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		final long externalStorageDirectorySize = getAvailableBytes(externalStorageDirectory);

		DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "getExternalStorageDirectory:" + externalStorageDirectory + ", size:" + externalStorageDirectorySize);

		final String mntSD = "/mnt/sdcard";
		final long mntSDDirectorySize = getAvailableBytes(mntSD);

		DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "mntSD:" + mntSD + ", size:" + mntSDDirectorySize);

		final String filesDir = context.getFilesDir().getPath();
		final long filesDirSize = getAvailableBytes(filesDir);

		DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "getFilesDir:" + filesDir + ", size:" + filesDirSize);

		try
		{
			// Entries can be null for unavailable volumes; calling getAbsolutePath on one throws
			// and ends the loop through the outer catch.
			File[] files = ContextCompat.getExternalFilesDirs(context, "");
			DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "files.length:" + files.length);
			for (int i = 0; i < files.length; i++)
			{
				DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "files[" + i + "]:" + files[i]);
				long externalStorageDirectorySize1 = getAvailableBytes(files[i].getAbsolutePath());
				DebugLog.logDebug(DebugHelper.isDebugEnabled(), TAG, "getExternalStorageDirectory:" + externalStorageDirectory + ", size:" + externalStorageDirectorySize1);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static File[] getLogFiles(Context context)
	{
		String debugLogPath = DirectoryUtils.joinPath(getUserDataFolderPath(context), "log");

		File debugFolder = new File(debugLogPath);
		File[] files;
		// Null when the log folder is missing; listFiles also returns null on an I/O error.
		if (debugFolder != null && debugFolder.exists())
		{
			files = debugFolder.listFiles();
		}
		else
		{
			files = null;
		}

		return files;
	}
	// endregion

	public static class TmcCachePaths
	{
		/**
		 * Creates the type subfolder if needed and appends the current date string; the dated path
		 * itself is not created. Any exception gives null.
		 */
		public static String getTmcCacheDir(Context context, TmcCacheFiles.TmcType tmcType)
		{
			String result = null;
			try
			{
				String cachePath = getTmcCacheSubPath(context, tmcType);
				File cacheFile = new File(cachePath);
				if (!cacheFile.exists())
				{
					cacheFile.mkdirs();
				}
				String date = AppUtils.currentDateString();
				result = DirectoryUtils.joinPath(cachePath, date);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		public static String getTmcCacheSubPath(Context context, TmcCacheFiles.TmcType tmcType)
		{
			String type;
			// Only LineTmcRoadArray maps to the line folder; every other type shares the dot
			// folder.
			if (tmcType == TmcCacheFiles.TmcType.LineTmcRoadArray)
			{
				type = "tmc_cache/line/";
			}
			else
			{
				type = "tmc_cache/dot/";
			}
			return DirectoryUtils.joinPath(AppCacheDir.getAppCacheDir(context), type);
		}
	}


	public static class AppCacheDir
	{
		/**
		 * Takes the last existing external cache dir, so later volumes are preferred. When none
		 * exists it uses the primary storage cache folder, creating it first.
		 */
		public static File getAppCacheDir(Context context)
		{
			File result = null;
			File[] dirs = ContextCompat.getExternalCacheDirs(context);
			if (dirs != null)
			{
				for (int i = dirs.length - 1; i >= 0; i--)
				{
					File path = dirs[i];
					if (path != null && path.exists())
					{
						result = path;
						break;
					}
				}
			}
			if (result == null)
			{
				String cacheFolderPath = getCacheFolderPath(context);
				if (cacheFolderPath != null)
				{
					DirectoryUtils.ensureDirectory(cacheFolderPath);
				}
				result = new File(cacheFolderPath);
			}
			return result;
		}
	}

	public static class VrPaths
	{
		private static String cachedVrPath = null;

		/**
		 * Computed once per process and never reset by clearCachedPaths. Non-premium builds use
		 * the user data folder and premium builds the map folder. "VR" is appended by plain
		 * concatenation, so any separator must already end the base path.
		 */
		public static String getVrPath(Context context)
		{
			String result = null;
			if (cachedVrPath == null)
			{
				// isNotPremium is negated, so isPremiumNavi is true only when that check reports
				// premium.
				boolean isPremiumNavi = !NaviTypeHelper.PremiumCheck.isNotPremium(context);
				if (!isPremiumNavi)
				{
					cachedVrPath = DataDirectoryHelper.getUserDataFolderPath(context) + "VR";
				}
				else
				{
					cachedVrPath = DataDirectoryHelper.getMapFolderPath(context) + "VR";
				}
			}
			result = cachedVrPath;
			return result;
		}

		public static String getLibPath(Context context)
		{
			return VoiceFilePaths.getVrDataDir(context) + "/lib";
		}
	}

	public static String getVrSasaPath(Context context)
	{
		final String vrSoundPath = "MAP/VR/SOUND_104_SASA.GSD";
		// Plain concatenation as well: the engine path is not given a separator before
		// "MAP/VR/...".
		return getNaviEnginePath(context) + vrSoundPath;
	}

	// region Legacy path getters: the context-free names of the getters above, on the context
	// given to initFolderNames

	private static Context appContext;

	/**
	 * These context-free getters use the context saved by initFolderNames, so they depend on that
	 * call having run.
	 */
	public static String GetNaviKingDataPath()
	{
		return getMapFolderPath(appContext);
	}

	public static String GetNaviKingUserDataPath()
	{
		return getUserDataFolderPath(appContext);
	}

	/**
	 * With create set, the user data folder is made on disk before the path is returned.
	 */
	public static String GetNaviKingUserDataPath(boolean create)
	{
		String path = GetNaviKingUserDataPath();
		if (create)
		{
			DirectoryUtils.ensureDirectory(path);
		}
		return path;
	}

	public static String GetDataPath()
	{
		return getDataPath(appContext);
	}

	public static String getDataPath(Context context)
	{
		return DirectoryUtils.joinPath(findMapRootPath(context), "");
	}

	public static String getDatabasePath(Context context)
	{
		return getNaviEnginePath(context);
	}

	public static String GetNaviKingTempPath()
	{
		return TempPaths.getTempFolderPath(appContext);
	}

	public static File GetDownloadTempPath(boolean create)
	{
		File dir = new File(GetNaviKingTempPath());
		if (create)
		{
			dir.mkdirs();
		}
		return dir;
	}

	public static File GetUnZipTempPath(boolean create)
	{
		File dir = new File(TempPaths.getUnzipFolderPath(appContext));
		if (create)
		{
			dir.mkdirs();
		}
		return dir;
	}

	public static String GetDefaultDataPath()
	{
		return getInternalSdCardPath(appContext);
	}

	public static String GetExternalPath()
	{
		return getExternalSdCardPath(appContext);
	}

	public static String GetPhotoExtFolder()
	{
		return GetExternalPath();
	}

	/** The map folder of the first layout, straight under internal storage; null once removed. */
	public static String getOldMapPath()
	{
		// Returns null once the removal marker exists in the app files dir, or when the old
		// location is the current map folder; otherwise it returns the old internal path.
		String oldMapPath = DirectoryUtils.joinPath(getInternalSdCardPath(appContext), mapFolderName);
		if (new File(getAppFilesPath(appContext), OLD_MAP_REMOVED_FILE).exists()
				|| oldMapPath.equals(DirectoryUtils.joinPath(findMapRootPath(appContext), mapFolderName)))
		{
			return null;
		}
		return oldMapPath;
	}

	public static void CreateOldMapCheckableFile(String oldMapPath)
	{
		try
		{
			// After this marker exists, getOldMapPath returns null; createNewFile leaves an
			// existing marker as it is.
			new File(getAppFilesPath(appContext), OLD_MAP_REMOVED_FILE).createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static final String OLD_MAP_REMOVED_FILE = "old_map_removed";

	public static class DebugFile
	{
		public static final String NAVIKING_REG_FILENAME = "register.txt";
		public static final String NAVIKING_VR_REG_FILENAME = "vr_register.txt";
	}

	public static class TmcCachePath
	{
		public static String getTmcCacheFilePath(Context context, Enum<?> type)
		{
			// Bridges any enum by constant name; a name that is not a TmcType constant throws
			// IllegalArgumentException here, before getTmcCacheDir's try block, so the exception
			// reaches the caller.
			return TmcCachePaths.getTmcCacheDir(context, TmcCacheFiles.TmcType.valueOf(type.name()));
		}

		public static String getTmcCacheFolderByType(Context context, Enum<?> type)
		{
			return TmcCachePaths.getTmcCacheSubPath(context, TmcCacheFiles.TmcType.valueOf(type.name()));
		}
	}

	public static class VR
	{
		public static String getVRDir(Context context)
		{
			return VoiceFilePaths.getVrDataDir(context);
		}

		public static String getVRLibExtResDir(Context context)
		{
			return VrPaths.getLibPath(context);
		}

		/** Engine libraries are copied here, into app-private storage, before they are loaded. */
		public static String getVRLibInnerDir(Context context)
		{
			// Context.getDir creates the directory if it is missing.
			return context.getDir("vrlib", Context.MODE_PRIVATE).getAbsolutePath();
		}

		public static String getVRWaveDataDir(Context context)
		{
			return DirectoryUtils.joinFilePath(getVRDir(context), "wave");
		}
	}
	// endregion
}
