package com.tortafen.utility.ad_activity;

import android.content.Context;

import com.google.gson.Gson;
import com.tortafen.utility.ad_activity.a.AdResponseSet;
import com.tortafen.utility.storage.AssetReader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The voice ad's response sets, read from the asset ad_voice_responses.json: the fixed prompts
 * (47 opening, 48 not heard, 49 not understood) and the topics a reply can match. refresh drops
 * the topics matched last, and the session ends once none is left.
 */
public class AdRepository {
    private static AdRepository instance;
    private final ArrayList<AdResponseSet> sets = new ArrayList<>();
    private final ArrayList<AdResponseSet> topics = new ArrayList<>();
    private ArrayList<AdResponseSet> lastMatched = new ArrayList<>();

    public static synchronized AdRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AdRepository(AssetReader.readAssetAsString(context, "ad_voice_responses.json"));
        }
        return instance;
    }

    private AdRepository(String json) {
        AdResponseSet[] all = new Gson().fromJson(json, AdResponseSet[].class);
        if (all != null) {
            sets.addAll(Arrays.asList(all));
        }
        for (AdResponseSet set : sets) {
            if (set.getType() < 47 || set.getType() > 49) {
                topics.add(set);
            }
        }
    }

    public AdResponseSet getResponseSet(int type) {
        for (AdResponseSet set : sets) {
            if (set.getType() == type) {
                return set;
            }
        }
        return null;
    }

    ArrayList<AdResponseSet> getTopics() {
        return topics;
    }

    void setLastMatched(ArrayList<AdResponseSet> matched) {
        lastMatched = matched;
    }

    public void refresh() {
        topics.removeAll(lastMatched);
        lastMatched = new ArrayList<>();
    }

    public boolean isEmpty() {
        return topics.isEmpty();
    }

    /**
     * Ends the session's state: the next getInstance reads every set again.
     */
    public static synchronized void clear() {
        instance = null;
    }
}
