/*
 * Reads the MapIconDisplay rule file from the map image folder and looks up the numeric levels for
 * one icon name. Each line becomes an array of comma-separated fields with spaces removed.
 * findIconLevels loads all rows and picks the row whose third field equals the name.
 * parseIconLevels then turns the fields from the fifth onward into integers.
 */
package com.tortafen.utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * MapIconDisplay file parser
 *
 */
public class MapIconParser {
    /**
     * Parse map icon display file from given context by give search name
     *
     * @param context
     * @param searchName name matched against the third column
     */
    public static int[] findIconLevels(Context context, String searchName) {
        ArrayList<String[]> contentArray = loadIconRules(context);

        int[] levels = null;

        if ((contentArray != null) && (contentArray.size() != 0)) {
            for (int i = 0; i < contentArray.size(); i++) {
                String[] result = contentArray.get(i);
                // The loop does not stop at a match, so when several rows carry the same name the
                // last one wins.
                if ((result[2] != null) && (result[2].equals(searchName))) {
                    levels = parseIconLevels(result);
                }
            }
        }

        return levels;
    }

    /**
     * Load MapIconDisplay file
     *
     * @param context
     */
    public static ArrayList<String[]> loadIconRules(Context context) {
        String filePath = DataDirectoryHelper.getMapImageFolderPath(context) + "MapIconDisplay";
        ArrayList<String[]> contentArray = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "Unicode"))) {
            String line = reader.readLine();

            while (line != null) {
                String[] contents = line.replace(" ", "").split(",");
                // Rows with fewer than five fields are dropped, so every kept row has at least one
                // level column.
                if ((contents != null) && (contents.length >= 5)) {
                    contentArray.add(contents);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // A missing or unreadable file is only logged in debug mode and yields the rows read
            // so far, an empty list if the file could not be opened.
            if (DebugHelper.isDebugEnabled())
                Log.d("MapIconFileParser", "cant find 'MapIconDisplay' file");
        }
        return contentArray;
    }

    private static int[] parseIconLevels(String[] contents)
    {
        if ((contents != null) && (contents.length > 3))
        {
            // Holds one slot per field after the first four. A row "a,b,Park,x,P3,P5" has six
            // fields and yields [3, 5].
            int[] levels = new int[contents.length - 3 - 1];
            int index = 4;
            int levelIndex = 0;
            while (index < contents.length)
            {
                // The letter P is removed before parsing. A field that is still not an integer
                // throws NumberFormatException to the caller.
                levels[levelIndex] = Integer.valueOf(contents[index].replace("P", ""));
                index++;
                levelIndex++;
            }
            return levels;
        }

        return null;
    }
}
