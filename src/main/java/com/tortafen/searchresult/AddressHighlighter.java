/*
 * Computes character ranges to highlight in a search result's display name for a typed key.
 * highlightMatches is the entry point. When addr_search_info3 is positive, it returns one range
 * derived from name1_len. Otherwise it tries the admin1, admin2 and admin3 name matches, and falls
 * back to a ch_seq-based range only when all three are empty. highlightSplitName handles names of
 * the form "first - second" on its own, and no method keeps state between calls.
 */
package com.tortafen.searchresult;

import com.tortafen.model.MatchRange;
import com.tortafen.model.PoiSearchResult;

import java.util.ArrayList;

public class AddressHighlighter {

    protected static String logTag = "HighLightFinder";

    /**
     * Returns at most three ranges, added in admin1, admin2, admin3 order, or at most one range
     * from either offset path. A null key counts as length zero for the offset paths.
     */
    public static ArrayList<MatchRange> highlightMatches(PoiSearchResult cidResult, String key) {

        ArrayList<MatchRange> ranges = new ArrayList<MatchRange>();
        String name = cidResult.name;

        int key_len = 0;
        if (key != null) {
            key_len = key.length();
        }

        // When this is positive, only the name1_len-based range is produced and the admin-name
        // checks are skipped.
        if (cidResult.result.addr_search_info3 > 0) {

            MatchRange matchRange = computeNameRangeFromStart(cidResult, name, key_len);
            if (matchRange.isNotEmpty()) {
                ranges.add(matchRange);
            }
        } else {
            MatchRange markAdmin1Range = highlightAdmin1Match(cidResult, name, key);
            if (markAdmin1Range.isNotEmpty()) {
                ranges.add(markAdmin1Range);
            }
            MatchRange markAdmin2Range = highlightAdmin2Match(cidResult, name, key);
            if (markAdmin2Range.isNotEmpty()) {
                ranges.add(markAdmin2Range);
            }
            MatchRange markAdmin3Range = highlightAdmin3Match(cidResult, name, key);
            if (markAdmin3Range.isNotEmpty()) {
                ranges.add(markAdmin3Range);
            }

            // The ch_seq range is a fallback, used only when none of the three admin names
            // produced a range.
            if (markAdmin1Range.isEmpty() && markAdmin2Range.isEmpty()
                    && markAdmin3Range.isEmpty()) {
                int ch_seq = cidResult.result.ch_seq;

                MatchRange ch_seq_Range = computeAddressRange(cidResult, name, key_len, ch_seq);
                if (ch_seq_Range.isNotEmpty()) {
                    ranges.add(ch_seq_Range);
                }

            }
        }

        return ranges;
    }

    /**
     * Only tests containment, so the range always starts at 0 and spans the key length, wherever
     * the admin name occurs; e.g. name "Old City", admin1 "City", key "Ol" gives start 0, end 2.
     */
    private static MatchRange highlightAdmin1Match(PoiSearchResult cidResult, String name,
                                                   String key) {
        MatchRange range = new MatchRange();
        if (cidResult == null || name == null || key == null || cidResult.adminInfo == null
                || cidResult.adminInfo.admin1_name == null) {
            return range;
        }
        if (name.contains(cidResult.adminInfo.admin1_name)) {
            range.startIndex = 0;
            range.endIndex = key.length();
        }
        return range;
    }

    /**
     * A null adminInfo passes a null substring, which findSubstringRange absorbs through its
     * NullPointerException catch.
     */
    private static MatchRange highlightAdmin2Match(PoiSearchResult cidResult, String name,
                                                   String key) {
        return findSubstringRange(cidResult,
                cidResult.adminInfo == null ? null : cidResult.adminInfo.admin2_name, name, key);
    }

    private static MatchRange highlightAdmin3Match(PoiSearchResult cidResult, String name,
                                                   String key) {
        return findSubstringRange(cidResult,
                cidResult.adminInfo == null ? null : cidResult.adminInfo.admin3_name, name, key);
    }

    /**
     * The range starts at ch_seq. When addr_search_info0 or addr_search_info1 is positive, their
     * sum is subtracted from the key length; e.g. key length 5, info0 2, info1 1, ch_seq 3 gives
     * start 3, end 5, while both zero gives start 3, end 8.
     */
    private static MatchRange computeAddressRange(PoiSearchResult cidResult, String name,
                                                  int key_len, int ch_seq) {
        MatchRange range = new MatchRange();
        // 因為 其他地址資訊，所以過濾line3的address
        boolean has_addr0 = cidResult.result.addr_search_info0 > 0;
        boolean has_addr1 = cidResult.result.addr_search_info1 > 0;
        boolean has_addr3 = cidResult.result.addr_search_info3 > 0;

        boolean has_other_address = has_addr0 || has_addr1;

        boolean include_address3_in_the_address_range = !has_other_address;
        if (!include_address3_in_the_address_range) {
            if (!has_addr0 && !has_addr1) {
                key_len = 0;
            } else {
                key_len = key_len - cidResult.result.addr_search_info0
                        - cidResult.result.addr_search_info1;
            }
        }

        range.startIndex = ch_seq;
        range.endIndex = range.startIndex + key_len;
        return range;
    }

    /**
     * The ch_seq argument is replaced. The start is name1_len minus addr_search_info3 when
     * name1_len is larger, otherwise 0; e.g. name1_len 8, info3 3 and key length 4 with no info0
     * or info1 give start 5, end 9.
     */
    private static MatchRange computeNameRange(PoiSearchResult cidResult, String name, int key_len,
                                               int ch_seq) {
        MatchRange range = new MatchRange();
        // 如果其他地址資訊都沒有，就包含address3的所有範圍
        boolean has_addr0 = cidResult.result.addr_search_info0 > 0;
        boolean has_addr1 = cidResult.result.addr_search_info1 > 0;

        boolean has_other_address = has_addr0 || has_addr1;

        boolean include_address3_in_the_address_range = !has_other_address;
        if (!include_address3_in_the_address_range) {
            if (!has_addr0 && !has_addr1) {
                key_len = 0;
            } else {
                key_len = key_len - cidResult.result.addr_search_info0
                        - cidResult.result.addr_search_info1;
            }
        }

        // name1 長度減去 其他地址資訊長度

        int name1_len_excl_addr_len = cidResult.result.name1_len
                > Integer.valueOf(cidResult.result.addr_search_info3) ? cidResult.result.name1_len
                - Integer.valueOf(cidResult.result.addr_search_info3) : 0;
        ch_seq = name1_len_excl_addr_len;

        range.startIndex = ch_seq;
        range.endIndex = range.startIndex + key_len;
        return range;
    }

    /**
     * Passes 0 as ch_seq, which computeNameRange overwrites with its name1_len-based start.
     */
    private static MatchRange computeNameRangeFromStart(PoiSearchResult cidResult, String line1,
                                                        int key_len) {
        return computeNameRange(cidResult, line1, key_len, 0);
    }

    /**
     * Starts at the first occurrence of sub in make, spans the key length, and clamps the end into
     * start..make.length(); e.g. make "ABCDE", sub "CD", key "CDXYZ" gives start 2, end 7 clamped
     * to 5. An empty sub gives no range, even though indexOf would find it at 0.
     */
    private static MatchRange findSubstringRange(PoiSearchResult cidResult, String sub, String make,
                                                 String key) {
        MatchRange range = new MatchRange();
        try {
            boolean isValid = sub.length() > 0;
            int result = make.indexOf(sub);
            if (isValid && result >= 0) {
                range.startIndex = result;
                range.endIndex = range.startIndex + key.length();
                if (range.endIndex < range.startIndex)
                    range.endIndex = range.startIndex;

                if (range.endIndex > make.length())
                    range.endIndex = make.length();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return range;
    }

    /**
     * Highlights both parts of a name of the form "name1 - name2".
     */
    public static ArrayList<MatchRange> highlightSplitName(PoiSearchResult cidResult, String name1,
                                                           String name2) {

        ArrayList<MatchRange> ranges = null;

        int name1_len = 0, name2_len = 0;
        if (name1 != null)
            name1_len = name1.length();
        if (name2 != null)
            name2_len = name2.length();

        ranges = new ArrayList<MatchRange>();
        // Only a name that splits into exactly two parts yields ranges; anything else returns null
        // rather than an empty list. The first range starts at ch_seq with name1's length. The
        // second starts after the first part plus the three-character separator; e.g. "AB - CDE"
        // with name2 "CD" gives start 5, end 7. A null name1 or name2 counts as length 0.
        String[] split = cidResult.name.split(" - ");
        if (split != null && split.length == 2) {
            MatchRange name1Range = new MatchRange();
            {
                name1Range.startIndex = cidResult.result.ch_seq;
                name1Range.endIndex = name1Range.startIndex + name1_len;
            }
            ranges.add(name1Range);
            MatchRange name2Range = new MatchRange();
            {
                name2Range.startIndex = split[0].length() + " - ".length();
                name2Range.endIndex = name2Range.startIndex + name2_len;
            }
            ranges.add(name2Range);
        } else {
            ranges = null;
        }

        return ranges;
    }

}
