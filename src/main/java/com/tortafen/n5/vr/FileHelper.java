/*
 * Reads a four-part version number, either from the last four bytes of a binary file or from a
 * dot-separated text file, and returns it as a dotted string or as one packed decimal code. It
 * also writes and deletes whole files. The text reader, the writer and the deleter print and
 * swallow their I/O and parse errors. The binary reader passes IOException on to the caller.
 */
package com.tortafen.n5.vr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileHelper {
    /**
     * 讀取檔案版本
     */
    public static String readVersionFromFile(String file_path, int modeType) throws IOException {
        String retString = "0";

        File temFile = new File(file_path);
        // File.length returns 0 for a missing file, and the FileInputStream below then throws
        // FileNotFoundException to the caller.
        long tmpFileLength = temFile.length();
        int headOffSet = 4;
        tmpFileLength = tmpFileLength - headOffSet;
        File file = new File(file_path);
        FileInputStream fis = new FileInputStream(file);
        // The version is stored in the last 4 bytes of the file
        fis.skip(tmpFileLength);
        int version[] = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each read yields 0 to 255, or -1 if the stream ends early.
            version[i] = fis.read();
        }
        fis.close();

        switch (modeType) {
            // Packs the four bytes as decimal pairs: bytes 2, 1, 3, 4 give 2*1000000 + 1*10000 +
            // 3*100 + 4 = 2010304.
            case VIEW_VERSION_CODE:
                retString = String.valueOf(version[0] * 1000000
                        + version[1] * 10000 + version[2] * 100 + version[3]);
                break;
            case VIEW_VERSION_STRING:
                retString = String.format(
                        "%s.%s.%s.%s", version[0], version[1], version[2], version[3]);
                break;

            // Any other mode returns the initial "0".
            default:
                break;
        }
        return retString;
    }

    /**
     * The mode constants are private, so outside callers pass the literal 0 or 1.
     */
    private static final int VIEW_VERSION_CODE = 0;

    private static final int VIEW_VERSION_STRING = 1;

    /**
     * Returns the file text unchanged for any mode other than VIEW_VERSION_CODE, and returns "0"
     * when the file is missing or reading or parsing fails.
     */
    public static String readVersionText(String filePath, int mode) {
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileReader fileReader = new FileReader(file);
                StringBuilder stringBuilder = new StringBuilder();
                int tmp = -1;
                while ((tmp = fileReader.read()) != -1) {
                    stringBuilder.append((char) tmp);
                }
                fileReader.close();
                String originalString = stringBuilder.toString();
                switch (mode) {
                    case VIEW_VERSION_CODE:
                        String[] versionStringArray = originalString.split("\\.");
                        originalString =
                                String.valueOf(Integer.parseInt(versionStringArray[0]) * 1000000
                                        + Integer.parseInt(versionStringArray[1]) * 10000
                                        + Integer.parseInt(versionStringArray[2]) * 100
                                        + Integer.parseInt(versionStringArray[3]));

                        break;
                }
                return originalString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "0";
    }

    /**
     * 寫檔
     */
    public static void writeFile(String file_path, String content) {

        // 開啟檔案
        FileWriter fw;
        try {
            // FileWriter creates the file, or truncates an existing one, before writing.
            fw = new FileWriter(file_path);
            // 存入檔案內容
            fw.write(content);
            // 關閉檔案
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 刪除檔案
     */
    public static void deleteFile(String file_path) {
        File file = new File(file_path);
        if (file.exists()) {
            try {
                // The boolean returned by delete is ignored, so a failed delete gives no sign.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
