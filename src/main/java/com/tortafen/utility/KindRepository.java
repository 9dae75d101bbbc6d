/*
 * Builds an in-memory catalogue of kind groups from a text asset in which each line has five
 * space-separated fields. getInstance reads and parses the asset, then keeps the result only
 * through a weak reference, so after garbage collection the next call reads and parses again. Each
 * line becomes a KindRecord; records with the same first field share one KindGroup, and within a
 * group records are keyed by their fourth field, with the first one kept. parseCode turns
 * letter-prefixed code strings into integers for KindEntry.getCodes and classifyCode.
 */
package com.tortafen.utility;

import android.content.Context;

import com.tortafen.utility.storage.AssetReader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class KindRepository {
    private static WeakReference<KindRepository> instanceRef;

    /**
     * Maps group code to group in insertion order, so getGroups returns groups in the order they
     * appear in the file.
     */
    private LinkedHashMap<String, KindGroup> kinds = null;

    public KindRepository(String source) {
        if (kinds != null)
            return;
        kinds = new LinkedHashMap<String, KindGroup>();
        String[] lines = splitLines(source);
        // A malformed line only prints a stack trace, and parsing continues with the next line.
        for (String line : lines) {
            String[] words = splitFields(line);
            try {
                KindRecord record = KindRecord.create(words);
                addRecord(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the asset cannot be read and no earlier instance is still reachable.
     */
    public static KindRepository getInstance(Context context) {
        if (instanceRef != null && instanceRef.get() != null)
            return instanceRef.get();
        try {
            String text = AssetReader.readAroundFile(context);
            KindRepository repository = new KindRepository(text);
            instanceRef = new WeakReference<KindRepository>(repository);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return instanceRef != null ? instanceRef.get() : null;
    }

    public static String[] splitLines(String source) {
        return AppUtils.isNotEmpty(source) ? source.split("\n") : null;
    }

    public static String[] splitFields(String line) {
        return AppUtils.isNotEmpty(line) ? line.split(" ") : null;
    }

    public void addRecord(KindRecord record) {
        KindGroup g = getOrCreateGroup(record);
        addEntry(record, g);
    }

    /**
     * The first record for a code fixes the group's label; later records with the same code do not
     * change it.
     */
    public KindGroup getOrCreateGroup(KindRecord record) {
        KindGroup g;
        if (kinds.containsKey(record.code)) {
            g = kinds.get(record.code);
        } else {
            g = new KindGroup(record.code, record.name);
            kinds.put(record.code, g);
        }
        return g;
    }

    public void addEntry(KindRecord record, KindGroup g) {
        KindEntry e;
        // A repeated kind within a group is ignored, and the first record's values stay.
        if (g.codes.containsKey(record.kind)) {
            e = g.codes.get(record.kind);
        } else {
            // The constructor stores the record's codes field as the entry code and its kind as
            // the label. The comma-separated list that getCodes parses is then taken from the
            // fifth field.
            e = new KindEntry(record.codes, record.kind);
            e.codes = record.extra;
            g.codes.put(record.kind, e);
        }
    }

    public ArrayList<KindGroup> getGroups() {
        ArrayList<KindGroup> result = new ArrayList<KindGroup>();
        if (kinds != null) {
            for (String key : kinds.keySet()) {
                result.add(kinds.get(key));
            }
        }
        return result;
    }

    /**
     * Compares against labels, not map keys, and keeps scanning after a match, so with duplicate
     * labels the last group in insertion order wins. Returns null if none match.
     */
    public KindGroup findGroup(String groupName) {
        KindGroup result = null;
        LinkedHashMap<String, KindGroup> collection = kinds;
        for (Map.Entry<String, KindGroup> entry : collection.entrySet()) {
            if (entry.getValue().label.equals(groupName))
                result = entry.getValue();
        }
        return result;
    }

    /**
     * Parse kind code string into int value. If code is "B8123", 1812300 will be returned.
     *
     * @param codeString KindCode to parse.
     * @return Code in integer format, or -1 if it is empty or not a number.
     */
    public static int parseCode(String codeString) {
        if (codeString == null || codeString.length() == 0) {
            return -1;
        }
        boolean isCompressCode = false;
        int zero = 0;
        // "P" codes are padded with zeros to six digits, so "P123" becomes "123000".
        if (codeString.startsWith("P")) {
            isCompressCode = true;
            // replace removes every P in the string, not only the leading one.
            codeString = codeString.replace("P", "");
            zero = 6 - codeString.length();
        } else if (codeString.startsWith("B")) {
            isCompressCode = true;
            // The B becomes a leading 1 and the result is padded to seven digits. A string that is
            // already seven or more characters long gets no zeros, because the loop count is then
            // zero or negative.
            codeString = codeString.replace("B", "1");
            zero = 7 - codeString.length();
        }
        if (isCompressCode) {
            for (int i = 1; i <= zero; i++) {
                codeString += "0";
            }
        }
        int code = -1;
        try {
            code = Integer.valueOf(codeString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return code;
    }

    // Maps a few known kind codes to categories 0 to 2; any other code gives 3.
    public static int classifyCode(int code) {
        switch (code) {
            case 1060101:
                return 0;
            case 1060201:
            case 1060202:
                return 1;
            case 1060204:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * These are non-static inner classes, so each KindGroup and KindEntry is tied to a repository
     * instance.
     */
    public class KindGroup {
        public String code;
        public String label;
        public LinkedHashMap<String, KindEntry> codes;

        public KindGroup(String code, String text) {
            codes = new LinkedHashMap<String, KindEntry>();
            this.code = code;
            this.label = text;
        }
    }

    public class KindEntry {
        public String code;
        public String codes;
        public String label;

        public KindEntry(String code, String text) {
            this.code = code;
            this.label = text;
        }

        public int[] getCodes() {
            // Each comma-separated part goes through parseCode, which already turns a bad part
            // into -1, so one bad part does not stop the rest.
            String[] stringSet = codes.split(",");
            int[] result = new int[stringSet.length];
            for (int i = 0; i < stringSet.length; i++) {
                try {
                    result[i] = parseCode(stringSet[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    public static class KindRecord {
        public String code;
        public String name;
        public String codes;
        public String kind;
        public String extra;

        KindRecord(String[] words) throws Exception {
            // Anything other than exactly five fields throws, and the repository constructor's
            // loop catches it.
            boolean result = words != null && words.length == 5;

            if (!result)
                throw new Exception("KindData is null or length is not eq 5");
            this.code = words[0];
            this.name = words[1];
            this.codes = stripN(words[2]);
            this.kind = words[3];
            this.extra = words[4];
        }

        public static KindRecord create(String[] words) throws Exception {
            return new KindRecord(words);
        }

        /**
         * Removes every lowercase n anywhere in the word, not just at the ends.
         */
        static String stripN(String word) {
            return word.replace("n", "");
        }
    }
}
