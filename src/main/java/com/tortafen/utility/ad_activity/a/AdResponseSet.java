/*
 * Gson-mapped group of replies that share a comma-separated keyword list and a type. pickResponse
 * returns one reply at random. containsKeyword tests recognized text against the split keywords.
 */
package com.tortafen.utility.ad_activity.a;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Random;

public class AdResponseSet {

    @SerializedName("keywords")
    private String keywords;
    /**
     * Cache of the split keywords, filled by getKeywordArray on first use.
     */
    private String[] keywordArray;

    @SerializedName("responses")
    private ArrayList<AdResponse> responses;

    @SerializedName("type")
    private int type;

    public String getKeywords() {
        return keywords;
    }

    public String[] getKeywordArray() {
        if (keywordArray != null) {
            return keywordArray;
        }
        // The split is on commas with no trimming, so "a, b" gives "a" and " b". setKeywords does
        // not reset this cache, so keywords set after the first split are not seen here.
        keywordArray = keywords.split(",");
        return keywordArray;
    }

    public AdResponse pickResponse() {
        // responses must be non-empty, since nextInt(0) throws IllegalArgumentException. With 3
        // responses, each index from 0 to 2 is equally likely.
        int random = new Random().nextInt(responses.size());
        return responses.get(random);
    }

    public int getType() {
        return type;
    }

    public boolean containsKeyword(String voiceResult) {
        String[] keywords = getKeywordArray();
        // Uses a substring test and returns on the first keyword found, so keyword "map" matches
        // "show map now".
        for (String keyword : keywords) {
            if (voiceResult.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
