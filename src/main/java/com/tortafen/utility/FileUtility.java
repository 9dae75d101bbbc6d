package com.tortafen.utility;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.tortafen.api.device.DirectoryUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * File helpers of the older screens: copies, folder sizes and deletes, free space, version files.
 */
public class FileUtility {

    /** Name of the favourite list file that FavListDBAdapter writes into the user data folder. */
    static final String FAVORITE_FILE = "favorite";

    /** Copies the file src to dst; false when src is missing or the copy fails. */
    public static boolean Copy(String dst, String src) {
        File source = new File(src);
        return source.isFile() && DirectoryUtils.copy(source, new File(dst));
    }

    /** Lets the engine load the copied library: readable and executable by all. */
    public static void ChangeFileMode(String path) {
        File file = new File(path);
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }

    public static void deleteDir(File dir) {
        DirectoryUtils.delete(dir);
    }

    public static long GetFolderSize(File folder) {
        return DirectoryUtils.DirSize.getSize(folder);
    }

    public static StatFs GetStatFs(String path) {
        return new StatFs(path);
    }

    /** Free megabytes on the device's data partition, where the voice engine files are copied. */
    public static int GetRootAvailSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (int) (stat.getAvailableBytes() / 1048576L);
    }

    /** The first line of a text file, or null when it cannot be read. */
    public static String ReadOneLineTxtFileData(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** A version file holds the version number on its first line; "0" when there is none. */
    public static String ReadTxtFileVersion(String path) {
        String line = ReadOneLineTxtFileData(path);
        return line == null || line.length() == 0 ? "0" : line;
    }

    public static String ReadTxtFileVersion(String path, int type) {
        return ReadTxtFileVersion(path);
    }

    /** A voice data file starts with its version as a 4-byte little-endian integer. */
    public static String ReadVersion(String path, int type) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            return String.valueOf(Integer.reverseBytes(in.readInt()));
        }
    }

    public static Bitmap getBitmapFromUrl(String url) {
        return DirectoryUtils.BitmapDownloader.download(url);
    }

    /**
     * After map data was downloaded to downloadPath, moves the favourite list file of the user data
     * folder there, unless a copy is already in place.
     */
    public static void moveFavoriteData(String downloadPath) {
        File current = new File(DataDirectoryHelper.GetNaviKingUserDataPath(), FAVORITE_FILE);
        File target = new File(DirectoryUtils.joinPath(downloadPath, DataDirectoryHelper.userDataFolderName), FAVORITE_FILE);
        if (current.isFile() && !target.exists() && DirectoryUtils.copy(current, target)) {
            current.delete();
        }
    }
}
