/*
 * Checks that the navigation engine's data folder is complete and reports the outcome through a
 * three-way callback. checkDatabase first asks whether the engine database exists. It then builds
 * the list of required file names, from a check file in the data folder if present or otherwise
 * from the bundled asset check_file_necessary, and tests each name inside the folder. Finally it
 * checks that a map version can be read. Exactly one callback method is invoked per call.
 */
package com.tortafen.utility;

import android.content.Context;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LoseFileChecker
{
    public static boolean fileExists(String filePath)
    {
        // The path tested is the check file that DataDirectoryHelper derives from the given path,
        // not the path itself.
        File fileCheck = new File(DataDirectoryHelper.getNecessaryCheckFilePath(filePath));
        if (fileCheck == null)
            return false;

        if (!fileCheck.exists())
            return false;

        return true;
    }

    public static boolean hasMissingFile(String folderPath, ArrayList<String> requiredFiles)
    {
        // Adds the trailing separator, so "/data/navi" becomes "/data/navi/".
        if (!folderPath.endsWith("/"))
            folderPath = folderPath + "/";

        if (requiredFiles != null)
        {
            for (String fileName : requiredFiles)
            {
                // Stops at the first absent name, so only that one is logged.
                if (!new File(folderPath, fileName).exists())
                {
                    DebugHelper.logDebug("LoseFileChecker", "Check missing file:" + fileName);
                    return true;
                }
            }
        }
        else if (folderPath != null)
        {
            // A null list is logged as a crash and counts as nothing missing. readLines returns
            // null when the list had no entries or could not be read.
            AppUtils.logCrash("checkMissingFileFromList,path:" + folderPath);
        }

        return false;
    }

    public static boolean isDatabaseMissing(Context context)
    {
        return MapState.readMapVersion(context) == null;
    }

    public static void checkDatabase(Context context, CheckCallback callback)
    {
        DebugHelper.logDebug("LoseFileChecker", "checkDataBase()");

        // Without the engine database, neither the file list nor the map version is checked.
        if (!DataDirectoryHelper.hasNaviEngineDb(context))
        {
            callback.onNoDatabase();
            return;
        }

        String naviPath = DataDirectoryHelper.getNaviEnginePath(context);
        DebugHelper.logDebug("LoseFileChecker", "checkDataBase():" + naviPath);

        ArrayList<String> necessaryFiles = loadFileList(context, naviPath);
        boolean missingNecessaryFile = hasMissingFile(naviPath, necessaryFiles);
        // A map version that cannot be read lands in onFilesMissing, not in onNoDatabase.
        boolean hasNoDatabase = isDatabaseMissing(context);

        if ((!missingNecessaryFile) && (!hasNoDatabase))
            callback.onCheckPassed();
        else
            callback.onFilesMissing();
    }

    public static ArrayList<String> loadFileList(Context context, String path)
    {
        // A check file in the data folder takes precedence over the copy bundled in the app's
        // assets.
        return fileExists(path) ? loadFileListFromPath(path) : loadNecessaryFileList(context);
    }

    public static ArrayList<String> loadNecessaryFileList(Context context)
    {
        ArrayList<String> necessaryFiles = null;
        try (InputStreamReader stream = new InputStreamReader(context.getAssets().open("check_file_necessary")))
        {
            necessaryFiles = readLines(stream);
        }
        catch (IOException e)
        {
            // A read failure leaves the list null, which hasMissingFile treats as nothing missing.
            e.printStackTrace();
        }

        return necessaryFiles;
    }

    private static ArrayList<String> loadFileListFromPath(String path)
    {
        ArrayList<String> necessaryFiles = null;
        try (InputStreamReader stream = new InputStreamReader(new FileInputStream(new File(DataDirectoryHelper.getNecessaryCheckFilePath(path)))))
        {
            necessaryFiles = readLines(stream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return necessaryFiles;
    }

    private static ArrayList<String> readLines(InputStreamReader stream)
    {
        ArrayList<String> result = null;
        try
        {
            BufferedReader reader = new BufferedReader(stream);
            String line = reader.readLine();
            // Reading ends at end of stream or at the first empty line, so names after a blank
            // line are ignored. Lines starting with '#' are skipped; for "a", "#b", "", "c" the
            // result is ["a"].
            while ((line != null) && (!line.equals("")))
            {
                if (!line.startsWith("#"))
                {
                    // The list is created lazily, so input with no usable lines yields null rather
                    // than an empty list.
                    if (result == null)
                        result = new ArrayList();
                    result.add(line);
                }
                line = reader.readLine();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static abstract interface CheckCallback
    {
        public abstract void onCheckPassed();

        public abstract void onFilesMissing();

        public abstract void onNoDatabase();
    }
}
