package com.tortafen.api.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File and folder helpers for the data folders. A folder path made by joinPath ends with "/", so
 * callers may append a file name to it; joinFilePath gives a file path without the trailing "/".
 */
public class DirectoryUtils {

    public static String joinPath(String parent, String child) {
        return joinFilePath(parent, child) + "/";
    }

    public static String joinPath(File parent, String child) {
        return joinPath(parent.getAbsolutePath(), child);
    }

    public static String joinFilePath(String parent, String child) {
        String head = parent == null ? "" : parent;
        String tail = child == null ? "" : child;
        while (head.endsWith("/")) head = head.substring(0, head.length() - 1);
        while (tail.startsWith("/")) tail = tail.substring(1);
        while (tail.endsWith("/")) tail = tail.substring(0, tail.length() - 1);
        return tail.isEmpty() ? head : head + "/" + tail;
    }

    public static String combinePath(String parent, String child) {
        return joinFilePath(parent, child);
    }

    public static String appendPath(String parent, String child) {
        return joinFilePath(parent, child);
    }

    public static File getFile(String folder, String name) {
        return new File(folder, name);
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return ensureDirectory(path);
    }

    public static boolean makeDirs(String path) {
        return ensureDirectory(path);
    }

    /** Creates the parent folders of a file about to be written and removes an old copy. */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /** True when a file can be created and removed in the folder at path. */
    public static boolean isCreatable(String path) throws IOException {
        File probe = new File(path, ".creatable_" + System.nanoTime());
        boolean created = probe.createNewFile();
        if (created) {
            probe.delete();
        }
        return created;
    }

    /** Deletes a file, or a folder with everything under it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDirectory(File dir) {
        return delete(dir);
    }

    public static boolean deleteRecursively(File file) {
        return delete(file);
    }

    public static boolean deleteFolder(String path) {
        return delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean removeFile(String path) {
        return deleteFile(path);
    }

    /** Copies the file from to the file to, creating to's folders; a folder with its content. */
    public static boolean copy(File from, File to) {
        if (from.isDirectory()) {
            return copyDirectory(from.getPath(), to.getPath());
        }
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyByPath(String from, String to) {
        return copy(new File(from), new File(to));
    }

    /** Copies the folder from into the folder to, merging with what is there. */
    public static boolean copyDirectory(String from, String to) {
        File source = new File(from);
        if (!source.isDirectory()) {
            return copy(source, new File(to));
        }
        new File(to).mkdirs();
        boolean ok = true;
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= copyDirectory(child.getPath(), new File(to, child.getName()).getPath());
            }
        }
        return ok;
    }

    /** Moves the folder from to to: a rename, or a copy and delete across volumes. */
    public static boolean moveDirectory(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (source.renameTo(target)) {
            return true;
        }
        boolean ok = copyDirectory(from, to);
        if (ok) {
            delete(source);
        }
        return ok;
    }

    public static class StatFsHelper {
        public static StatFs getStatFs(String path) {
            return new StatFs(path);
        }
    }

    public static class DirSize {
        public static long getSize(File file) {
            if (file == null || !file.exists()) {
                return 0;
            }
            if (file.isFile()) {
                return file.length();
            }
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
    }

    public static class LogWriter {
        public static void append(File file, String text) throws IOException {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.append(text);
            }
        }
    }

    public static class BitmapDownloader {
        public static Bitmap decodeFile(String path) {
            return BitmapFactory.decodeFile(path);
        }

        public static Bitmap download(String url) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try (InputStream in = conn.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
