/*
 * Stores bitmaps as files in one writable directory, each named by ApiVersionHelper.toFileName of
 * its key, and reads them back through DirectoryUtils.BitmapDownloader. open returns null for any
 * unusable folder, so callers must null-check its result. Before each put, the directory size is
 * compared with maxSize; when it is over, files are deleted by age in passes that lower the age
 * threshold. The directory, the limit, the trim stage and the format are static, so all instances
 * share them.
 */
package com.tortafen.api.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.tortafen.api.device.ApiVersionHelper;
import com.tortafen.api.device.DirectoryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DiskImageCache {

    private static File cacheDir;
    private static int maxSize = 64*1024*1024;
    // Age thresholds in days, loosened step by step while trimming
    private static final int[] TRIM_DAYS = {10, 7, 3, 1, 0};
    /**
     * Index into TRIM_DAYS. It is static and reset to the first stage at the start of each trim.
     */
    private static int trimStage;
    public static Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;

    private boolean enabled = true;

    /**
     * The constructor overwrites the static cacheDir, so opening a second folder redirects every
     * existing instance to it.
     */
    private DiskImageCache(File dir) {
        DiskImageCache.cacheDir = dir;
    }

    public static void setMaxSize(int size) {
        maxSize = size;
    }

    public static DiskImageCache open(Context context, File folder) {

        if (context == null)
            return null;

        if (folder == null)
            return null;

        try {
            // A missing, non-directory or read-only folder yields null; the folder is not created.
            if (!folder.isDirectory() || !folder.canWrite()) {
                return null;
            }
            return new DiskImageCache(folder);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public Bitmap get(Context context, String key) {
        if (contains(key)) {
            return readFile(context, key);
        }
        return null;
    }

    public boolean contains(String key) {
        try {
            boolean exists = (key!= null
                    && key.length() > 0
                    && cacheDir != null);
            if (exists) {
                File file = new File(cacheDir, fileNameFor(key));
               return file.exists();
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private String fileNameFor(String url) {
        return ApiVersionHelper.toFileName(url);
    }

    private Bitmap readFile(Context context, String key) {

        File file = new File(cacheDir, fileNameFor(key));
        // A zero-length file is treated as a miss and returns null without decoding.
        if (file.exists() && file.length()!=0) {
            String file_path = file.getAbsolutePath();
            return DirectoryUtils.BitmapDownloader.decodeFile(file_path);
        }
        return null;
    }

    public void put(String key, Bitmap bitmap) {

        trimToSize();

        try {
            String fileName = fileNameFor(key);
            File file = new File(cacheDir.getAbsolutePath() + File.separator + fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // The format follows the key's ending: a key ending in png is saved as PNG, and
            // anything else as JPEG at quality 70. The choice is left in the public static
            // DEFAULT_FORMAT.
            if (key.endsWith("png")) {
                DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;
            } else {
                DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
            }
            bitmap.compress(DEFAULT_FORMAT, 70, fos);
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void trimToSize() {

        // Trims when the directory itself exceeds maxSize.
        boolean shouldTrim = DirectoryUtils.DirSize.getSize(cacheDir) > maxSize;

        if (shouldTrim) {
            trimStage = 0;
            boolean trimmed = false;
            // Each pass deletes files at least TRIM_DAYS[trimStage] days old and stops as soon as
            // a pass deletes anything. With files aged 12, 5 and 2 days, the first pass (10 days)
            // removes only the 12-day file, even if the directory stays over maxSize. If earlier
            // passes delete nothing, the final 0-day pass ends the loop.
            while (!trimmed) {
                trimmed = removeOldestFile();
            }
        }
    }

    private boolean removeOldestFile() {

        boolean finish = false;

        long nowMills = Calendar.getInstance().getTimeInMillis();
        long lastModified = 0;

        File[] files = cacheDir.listFiles();
        for (File file: files) {
            Date last = new Date(file.lastModified());
            lastModified = last.getTime();
            long diffMills = nowMills-lastModified;
            // toDays truncates, so a file 1.9 days old counts as 1 day.
            long days = TimeUnit.MILLISECONDS.toDays(diffMills);
            if (days >= TRIM_DAYS[trimStage]) {
                file.delete();
                finish = true;
            }
        }

        if (trimStage+1 < TRIM_DAYS.length) {
            trimStage++;
        } else {
            finish = true;
        }

        return finish;
    }
}
