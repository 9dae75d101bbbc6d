/*
 * Holds a named list of words cleaned for grammar use. The constructor runs the given words
 * through filterWords, which keeps only characters in the range U+4E00 to U+9FA5 and drops words
 * that end up empty.
 */
package com.tortafen.vr.grammar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrammarWords {
    public GrammarWords(String name, String[] words) {
        this.name = name;
        this.words = filterWords(words);
    }
    private String name;
    private String[] words;
    public static String[] filterWords(String[] words) {
        List<String> filtered = new ArrayList<String>();
        // The caller's array is overwritten in place with the cleaned strings, and only the
        // returned copy leaves out the empty ones; for example "打開 app" becomes "打開".
        for (int i = 0; i < words.length; i++) {
            words[i] = words[i].replace("[a-zA-Z]", "");
            words[i] = stripNonChinese(words[i]);
            if (!words[i].isEmpty()) {
                filtered.add(words[i]);
            }
        }

        return filtered.toArray(new String[filtered.size()]);
    }

    /**
     * 刪除所有非中文字
     */
    public static String stripNonChinese(String str) {
        Pattern pattern = Pattern.compile("[^\u4e00-\u9fa5]+");
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("");
    }

    public String getName() {
        return name;
    }
    public String[] getWords() {
        return words;
    }
}
