/*
 * Gson-mapped reply holding the text to speak and a file field, which getFileIndex turns into an
 * int.
 */
package com.tortafen.utility.ad_activity.a;

import com.google.gson.annotations.SerializedName;

public class AdResponse {
    @SerializedName("response")
    private String text;

    @SerializedName("file")
    private String fileName;

    public String getText() {
        return text;
    }

    public int getFileIndex() {
        // An empty name gives 0, and "12" gives 12. Any other non-numeric value, or a null name,
        // makes Integer.valueOf throw NumberFormatException.
        if ("".equals(fileName)) {
            return 0;
        }

        return Integer.valueOf(fileName);
    }
}
