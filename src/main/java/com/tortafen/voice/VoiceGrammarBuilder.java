/*
 * Builds a recognition grammar in two parallel buffers: textBuffer holds the phrases, separated by
 * NUL characters, and codeBuffer holds one group code per phrase, separated by '&'. The
 * appendGroup methods add fixed word lists from VoiceResources and also record them in the
 * matching group lists. appendPoiNames and appendContactNames add filtered favorite and contact
 * names under codes 3 and 4. build() returns the text and parses the codes into tokenCodes and
 * tokenCount, so it has to run after all the appends.
 */
package com.tortafen.voice;

import android.content.Context;
import android.util.Log;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.RouteQuery;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;

import java.util.ArrayList;

public class VoiceGrammarBuilder {

    private static final boolean verbose = DebugLog.IS_VERBOSE;
    final boolean enabled = false;

    StringBuilder textBuffer = new StringBuilder();
    StringBuilder codeBuffer = new StringBuilder();

    /**
     * Filled only by build(), with one entry per '&'-separated piece of codeBuffer.
     */
    int[] tokenCodes;
    int tokenCount;

    /**
     * Read and set only by appendGroup52; every other append always writes a leading separator.
     */
    boolean started = false;

    public ArrayList<String> group56Items = null;
    public ArrayList<String> group57Items = null;
    public ArrayList<String> group58Items = null;

    public ArrayList<String> group51Items = null;
    public ArrayList<String> group52Items = null;
    public ArrayList<String> group53Items = null;
    public ArrayList<String> group54Items = null;
    public ArrayList<String> group55Items = null;
    public ArrayList<String> group59Items = null;
    public ArrayList<String> group60Items = null;
    public ArrayList<String> group61Items = null;
    public ArrayList<String> group62Items = null;
    public ArrayList<String> group63Items = null;
    public ArrayList<String> group64Items = null;
    public ArrayList<String> group65Items = null;
    public ArrayList<String> group70Items = null;
    public ArrayList<String> group66Items = null;

    public ArrayList<String> poiNameItems = null;
    public ArrayList<String> contactItems = null;
    public ArrayList<String> extraItems = null;
    public ArrayList<String> extraItems2 = null;
    public ArrayList<String> extraItems3 = null;

    /**
     * Allocates the lists for groups 51 to 64 and group 70. group65Items, group66Items,
     * poiNameItems, contactItems and the extra lists stay null.
     */
    public VoiceGrammarBuilder() {
        group51Items = new ArrayList<String>();
        group52Items = new ArrayList<String>();
        group53Items = new ArrayList<String>();
        group54Items = new ArrayList<String>();
        group55Items = new ArrayList<String>();

        group56Items = new ArrayList<String>();

        group57Items = new ArrayList<String>();
        group58Items = new ArrayList<String>();
        group59Items = new ArrayList<String>();
        group60Items = new ArrayList<String>();
        group61Items = new ArrayList<String>();
        group62Items = new ArrayList<String>();
        group63Items = new ArrayList<String>();
        group64Items = new ArrayList<String>();
        group70Items = new ArrayList<String>();

    }

    public void onWord(String word) {

    }

    /**
     * Only this method writes the first phrase without a separator. If another append runs first,
     * for example appendGroup51 with one word, codeBuffer starts "&51", and build() then yields
     * codes [0, 51].
     */
    public void appendGroup52() {

        for (String str : VoiceResources.closeWords) {
            if (started) {
                textBuffer.append("\0" + str);
                codeBuffer.append("&52");
            } else {
                started = true;
                textBuffer.append(str);
                codeBuffer.append(52);
            }

            // The words are also kept in group52Items alongside the grammar buffers.
            group52Items.add(str);
        }

    }

    public void appendGroup51() {

        for (String str : VoiceResources.homeWords) {

            textBuffer.append("\0" + str);
            codeBuffer.append("&51");

            group51Items.add(str);

        }

    }

    public void finish() {
    }

    ;

    public void appendGroup53() {

        for (String str : VoiceResources.naviHomeWords) {
            textBuffer.append("\0" + str);
            codeBuffer.append("&53");

            group53Items.add(str);
        }

    }

    public void appendGroup70() {

        for (String str : VoiceResources.naviCompanyWords) {
            textBuffer.append("\0" + str);
            codeBuffer.append("&70");

            group70Items.add(str);
        }

    }

    public void appendGroup54() {

        for (String str : VoiceResources.helpWords) {
            textBuffer.append("\0" + str);
            codeBuffer.append("&54");

            group54Items.add(str);
        }

    }

    public void appendGroup55() {

        for (String str : VoiceResources.backToNaviWords) {

            textBuffer.append("\0" + str);
            codeBuffer.append("&55");

            group55Items.add(str);
        }

    }

    /**
     * Adds favorite names, not POI search results, under code 3. A name is kept only if it is
     * shorter than 30 characters, has no Zhuyin, and is neither empty nor a single space. The
     * names are not stored in poiNameItems.
     */
    public void appendPoiNames(Context ctx) {


        ArrayList<FavoriteItem> tempFavItemGroup = FavoriteHelper.getInstance(ctx).getAllFavorites();
        // Ruler 1:
        // Ignore POI name which is too long.
        int nameLengthLimit = 30;

        for (FavoriteItem item : tempFavItemGroup) {
            // The null check has to come first because the rules below call length() on the name.
            if (item.name == null) {
                continue;
            }
            // Ruler 1:
            // Ignore POI name which is too long.
            boolean poiNameWithinLimit = item.name.length() < nameLengthLimit;

            // Ruler 2:
            // Ignore POI name which contains Zhuyin.
            boolean poiNameHasNoZhuyin = !VoiceResources.containsZhuyin(item.name);

            // Ruler 3:
            // Ignore empty POI name.
            boolean poiIsNotEmpty = !(item.name == null || item.name.length() <= 0 || item.name.equals(" "));

            String poiName = item.name;

            if(poiNameHasNoZhuyin && poiNameWithinLimit && poiIsNotEmpty ) {
                textBuffer.append("\0" + poiName);
                codeBuffer.append("&3");
            }

        }

    }

    /**
     * Adds contact titles under code 4 when they pass isSafeText and are shorter than 30
     * characters. A null contact list adds nothing.
     */
    public void appendContactNames(Context ctx) {

        ArrayList<RouteQuery> contacts = ContactHelper.loadContacts(ctx);

        if (contacts != null) {

            int nameLengthLimit = 30;

            for (RouteQuery contact : contacts) {

                String contactName = contact.getTitle();
                boolean contactNameWithinLimit = contactName.length() < nameLengthLimit;

                try {

                    if (VoiceResources.isSafeText(contactName) && contactNameWithinLimit) {

                        textBuffer.append("\0" + contact.getTitle());
                        codeBuffer.append("&4");

                        if (DebugHelper.isDebugEnabled() && verbose) {
                            Log.d("VRUtils", "[Contact]Cmd Add:" + contact.getTitle());
                        }
                    }

                } catch (Exception e) {
                    // An exception is caught per contact, so it skips only that contact and the
                    // loop continues.
                    e.printStackTrace();
                }

            }
        }

    }

    public String build() {

        String str = textBuffer.toString();

        DebugHelper.logDebug("VRUtils", "Result:" + str);

        String[] codeStrings = null;
        // For example, codeBuffer "52&51&51" splits into three pieces, giving tokenCodes [52, 51,
        // 51] and tokenCount 3.
        codeStrings = codeBuffer.toString().split("&");
        this.tokenCount = codeStrings.length;
        this.tokenCodes = new int[this.tokenCount];

        for (int i = 0; i < this.tokenCount; i++) {
            String code = codeStrings[i];
            // An empty piece, produced by a leading '&', becomes code 0 instead of failing in
            // parseInt.
            tokenCodes[i] = (code.equals("")) ? 0 : Integer.parseInt(code);
        }

        return str;
    }

    public int getTokenCount() {
        return tokenCount;
    }

    public int[] getTokenCodes() {
        // Returns the array from the most recent build(), or null if build() has not run.
        return this.tokenCodes;
    }


}
