/*
 * Reads app assets into strings and counts the files in a navigation engine data folder. readAsset
 * decodes UTF-8 line by line and throws on failure. readAssetAsString reads raw bytes and returns
 * "" when the asset cannot be opened.
 */
package com.tortafen.utility.storage;

import android.content.Context;

import com.tortafen.utility.DataDirectoryHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    public static String readAsset(Context context, String filename) throws IOException {

        StringBuffer sb = new StringBuffer();

        BufferedReader br = new BufferedReader(new InputStreamReader(
                context.getAssets().open(filename), "UTF-8"));
        // readLine strips \n, \r\n or \r and each line gets "\n" back, so line ends become \n and
        // a last line without one gains it.
        String str = br.readLine();
        while (str != null) {
            sb.append(str + "\n");
            str = br.readLine();
        }
        br.close();
        return sb.toString();
    }
    
    public static String readAssetAsString(Context context, String fileName) {
        
        InputStream stream = null;
        try {
            stream = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int i;
        try {
            // Reads one byte at a time; if a read fails midway, the bytes read so far are still
            // returned.
            i = stream.read();
            while (i != -1) {
                baos.write(i);
                i = stream.read();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decoded with the platform default charset, not an explicit one.
        String response = new String(baos.toByteArray());
        
        try {
            stream.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return response;
    }

    public static String readAroundFile(Context context) throws IOException {
        return readAsset(context, "around.txt");
    }

    public static int countEngineFiles(Context context, String toFolder) {
        
        int counter = 0;
        // The base path and toFolder are joined by plain concatenation, with no separator added.
        String subPath = DataDirectoryHelper.getNaviEnginePath(context) + toFolder;
        File folder = new File(subPath);
        // A missing folder counts as 0 files.
        if (folder.exists()) {
            counter = folder.listFiles().length;
        }
        return counter;
    }
}
