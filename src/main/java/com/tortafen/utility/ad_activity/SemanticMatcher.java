package com.tortafen.utility.ad_activity;

import android.content.Context;

import com.tortafen.utility.ad_activity.a.AdResponseSet;

import java.util.ArrayList;

/**
 * Matches a recognised reply against the voice ad's remaining topics by their keywords. Topic 50
 * holds the ad's own keywords: saying one of them ends the session after the reply.
 */
public class SemanticMatcher {
    private final AdRepository repository;

    private SemanticMatcher(AdRepository repository) {
        this.repository = repository;
    }

    public static SemanticMatcher getInstance(Context context) {
        return new SemanticMatcher(AdRepository.getInstance(context));
    }

    public ArrayList<AdResponseSet> match(String voiceResult) {
        ArrayList<AdResponseSet> matched = new ArrayList<>();
        for (AdResponseSet set : repository.getTopics()) {
            if (set.containsKeyword(voiceResult)) {
                matched.add(set);
            }
        }
        repository.setLastMatched(matched);
        return matched;
    }

    public boolean containsKeyword(String voiceResult) {
        AdResponseSet keywords = repository.getResponseSet(50);
        return keywords != null && keywords.containsKeyword(voiceResult);
    }
}
