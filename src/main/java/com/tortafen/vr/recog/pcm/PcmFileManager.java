/*
 * Remembers the folder and name of the current raw recording, which PcmWriter sets each time it
 * opens a file. saveRecording then renames that file to a chosen title with a .pcm extension, and
 * deleteRecording removes it.
 */
package com.tortafen.vr.recog.pcm;

import java.io.File;

/**
 * 管理錄音暫存檔 (改名保存或刪除)
 */
public class PcmFileManager {
    private static final String TAG = "b";
    static String dir;
    static String fileName;

    public static void init(String folder, String name) {
        dir = folder;
        fileName = name;
    }

    /**
     * 儲存此次錄音
     * @param title 儲存結果檔名 (不含副檔名)
     */
    public static void saveRecording(String title) {
        if(false==new File(dir).exists()) return;

        File srcFile = new File(dir, fileName);
        File desFile = new File(dir, title+".pcm");
        if (srcFile.exists()) {
            srcFile.renameTo(desFile);
        }
    }

    public static void deleteRecording() {
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
