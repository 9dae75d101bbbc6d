/*
 * Treats an activity's title as editable text whose default is a prompt string, chosen by
 * searchPoi between the place and address prompts. appendTitle treats the prompt as empty, so the
 * first appended text replaces it unless concatDefaultTitle is set. removeLastChar deletes one
 * character and clearTitle empties the title. getTitle converts the title through String.valueOf,
 * so a null title comes back as the text null.
 */
package com.tortafen.searchresult;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

@SuppressWarnings("ConstantConditions")
public class TitleUtils {

    public static void setSearchTitle(BaseActivity activity,
                                      boolean searchPoi) {
        activity.setTitle(searchTitle(activity, searchPoi));
    }

    /**
     * True only when the current title equals the prompt for the given searchPoi.
     */
    public static boolean isSearchTitle(BaseActivity activity,
                                        boolean searchPoi) {
        String currentTitle = getTitle(activity);
        String searchTitle = searchTitle(activity, searchPoi);
        try {
            return currentTitle.equals(searchTitle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String searchTitle(BaseActivity activity,
                                      boolean searchPoi) {
        String editString;
        if (searchPoi) {
            editString = activity.getString(R.string.search_title_poi);
        } else {
            editString = activity.getString(R.string.search_title_address);
        }
        return editString;
    }

    public static void setTitle(BaseActivity activity,
                                String log) {
        activity.setTitle(log);
    }

    public static void appendTitle(BaseActivity activity,
                                   CharSequence log,
                                   boolean searchPoi,
                                   boolean concatDefaultTitle) {
        activity.setTitle(currentTitleOrBlank(activity, searchPoi, concatDefaultTitle) + log);
    }

    private static String currentTitleOrBlank(BaseActivity activity,
                                              boolean searchPoi,
                                              boolean concatDefaultTitle) {
        String currentTitle = getTitle(activity);
        String searchTitle = searchTitle(activity, searchPoi);
        boolean isSameDefaultTitle = currentTitle.equals(searchTitle);

        // E.g. if the title equals the prompt and concatDefaultTitle is false, the result is "",
        // so appending "a" sets "a". With the flag true, the result is the prompt followed by "a".
        // Any other title is kept and extended.
        return isSameDefaultTitle ? (concatDefaultTitle ? currentTitle : "") : currentTitle;
    }

    public static void removeLastChar(BaseActivity activity) {
        String currentTitle = getTitle(activity);
        // An empty title is left alone so substring never gets an end index of -1. A title "ab"
        // becomes "a".
        if (currentTitle == null || currentTitle.isEmpty()) return;

        activity.setTitle(currentTitle.substring(0, currentTitle.length() - 1));
    }

    public static String getTitle(BaseActivity activity) {
        return String.valueOf(activity.getTitle());
    }

    public static void clearTitle(BaseActivity activity) {
        activity.setTitle("");
    }
}
