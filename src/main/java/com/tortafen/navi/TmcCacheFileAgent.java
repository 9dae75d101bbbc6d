/*
 * Buffers traffic speed records on disk, with one folder for each TmcType, and uploads them later.
 * saveTmcCacheDataToTodayFile appends records, separated by semicolons, to the file path
 * DataDirectoryHelper returns for the type. uploadCacheDataIfExist reads the first line of each
 * file in that type's folder, sends it through WebAgent.Tmc and deletes the file.
 * clearUpFileIfOutOfDate deletes the file with the smallest numeric name once the folder holds
 * more than CACHE_FILE_LIMIT_COUNT files. Exceptions are printed and swallowed, so callers get no
 * failure signal.
 */
package com.tortafen.navi;

import android.content.Context;

import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.web.WebAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TmcCacheFileAgent {
    private static final String TAG = "TmcCacheFileAgent";

    /**
     * 3 when UploadTMCThread.DEBUG is set and 31 otherwise; the field is not final.
     */
    public static int CACHE_FILE_LIMIT_COUNT = UploadTMCThread.DEBUG ? 3 : 31; // 1 for today file 每天做一個cache file

    public enum TmcType {LineTmcRoadArray, DotTmcArray};

    /**
     * Only files with a non-empty first line are uploaded and deleted, so empty files stay in the
     * folder. An exception ends the loop and leaves the remaining files for a later call.
     */
    public static void uploadCacheDataIfExist(Context context, TmcType type) {
        if (hasCacheData(context,type)){
            try {
                File[] list = readCacheFileArray(context,type);
                for (File readyToReadFile:list) {
                    String data = readTmcDataByFile(context, readyToReadFile,type);
                    if(data != null && !data.isEmpty()) {
                        DebugHelper.debugLog(TAG, "有cache,進行上傳" + readyToReadFile.getAbsolutePath() + "...");

                        TmcSpeedUploadInfo info = UploadTMCThread.createTmcUploadInfo(context, data);
                        if((type == TmcType.LineTmcRoadArray)){
                            DebugHelper.debugLog(TAG, "有line_cache,進行上傳" + readyToReadFile.getAbsolutePath()+" to linespeed updateStaticTimeTmcRoadArray");
                            WebAgent.Tmc.updateStaticEpochTimeTmcRoadArray(context, info);
                        } else if (type == TmcType.DotTmcArray){
                            DebugHelper.debugLog(TAG, "有dot_cache,進行上傳" + readyToReadFile.getAbsolutePath()+" to linespeed updateStaticTimeTmcArray");
                            WebAgent.Tmc.updateStaticEpochTimeTmcArray(context, info);
                        }
                        // The file is deleted as soon as the upload call returns; nothing here
                        // checks the result of that call.
                        deleteCacheFile(context, readyToReadFile);
                    }
                }
            } catch (Exception E) { E.printStackTrace(); }

        } else{
            DebugHelper.debugLog(TAG, "無cache...");
        }
    }

    public static void saveTmcCacheDataToTodayFile(Context context, String data, TmcType type){
        try {
            DebugHelper.debugLog(TAG, "SaveTmcData:" + data + ",Type:" + type);

            // Putting ';' before every record after the first keeps all records on a single line,
            // and that single line is what readTmcDataByFile reads back.
            File file = new File(getTmcFilePath(context, type));
            boolean bExist = file.exists();
            try (FileWriter fw = new FileWriter(file, true)) {
                if (bExist)
                    fw.append(";");

                fw.append(data);
                fw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * cache檔案只存1個月資料，超過要清除
     */
    public static void clearUpFileIfOutOfDate(Context context, TmcType type) {
        // Deletes at most one file per call. With a limit of 31 and 33 files, two calls are needed
        // to get down to 31. A missing folder gives a null array, and the resulting exception is
        // caught.
        try {
            File file = new File(getTmcFolderPath(context, type));
            File[] files = file.listFiles();

            int cacheFileCount = files.length;

            if( cacheFileCount > CACHE_FILE_LIMIT_COUNT) {
                //要做清除
                File smallestFile = findSmallestDateFile(files);
                if( smallestFile != null)
                    smallestFile.delete();
            }
        }catch(Exception e) {
            e.printStackTrace(); // 檔名非日期型態
        }
    }

    // for 清除舊檔案用
    static File findSmallestDateFile(File[] files) {

        // No file named 20991231 or higher is ever chosen. Every name must parse as an integer, or
        // a NumberFormatException reaches the caller.
        int smallestData = 20991231; // 2099/12/31
        File smallestFile = null;

        for(File file : files) {
            String str = file.getName();
            int iDate = Integer.valueOf(str);
            if(iDate < smallestData) {
                smallestData = iDate;
                smallestFile = file;
            }
        }
        return smallestFile;
    }

    public static File[] readCacheFileArray(Context context, TmcType type) {
        File folder = new File(getTmcFolderPath(context, type));
        File[] list = folder.listFiles();
        return list;
    }

    /**
     * Returns only the first line of the file, and null for an empty file or on any error.
     */
    public static String readTmcDataByFile(Context context, File file, TmcType type) {
        try{
            DebugHelper.debugLog(TAG, "readAllTmcSpotData");

            BufferedReader br = new BufferedReader(
                    new FileReader(file) );

            String msg = br.readLine();

            br.close();
            return msg;
        }catch(IOException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void deleteCacheFile(Context context, File file) {
        try{
            DebugHelper.debugLog(TAG, "deleteCacheFile");
            boolean del = file.exists();
            if(del)
                file.delete();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when context is null, when the folder is missing (listFiles returns null) or
     * when the folder is empty.
     */
    public static boolean hasCacheData(Context context, TmcType type) {
        boolean bHasData = false;
        try{
            if(context != null) {
                File file = new File(getTmcFolderPath(context, type));
                File[] listFile = file.listFiles();
                bHasData = listFile != null && listFile.length > 0;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return bHasData;
    }

    public static String getTmcFilePath(Context context, TmcType type)
    {
        return DataDirectoryHelper.TmcCachePath.getTmcCacheFilePath(context, type);
    }

    public static String getTmcFolderPath(Context context, TmcType type) {
        return DataDirectoryHelper.TmcCachePath.getTmcCacheFolderByType(context,type);
    }
}
