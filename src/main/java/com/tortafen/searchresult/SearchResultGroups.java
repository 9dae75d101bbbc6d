/*
 * Groups engine search results by the text each one matched for a key, then orders the groups for
 * display. regroup runs groupByKey, which buckets results under their upper-cased matched text
 * using extractMatchText and addToGroup. It then fills the shared groups map in two passes, first
 * multi-result or counted groups and then single uncounted ones, each sorted by key length. The
 * index accessors walk groups in insertion order, so they rely on regroup having run; the
 * constructor calls it.
 */
package com.tortafen.searchresult;

import com.tortafen.model.MatchRange;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.navi.PoiSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.evvovo.engine.struct.NDB_RESULT;

@SuppressWarnings("unused")
public class SearchResultGroups {
    ArrayList<NDB_RESULT> results;
    LinkedHashMap<String, ArrayList<NDB_RESULT>> groups;
    /**
     * Selects how extractMatchText finds the matched text: slicing the name at ch_seq when true,
     * or using AddressHighlighter ranges when false.
     */
    boolean useCharOffset;

    public SearchResultGroups(String key,
                              ArrayList<NDB_RESULT> ndbResultList,
                              int kindCodeOfThisGroup, boolean mdb) {
        useCharOffset = mdb;
        results = ndbResultList;
        regroup(key);
    }

    public ArrayList<NDB_RESULT> getResults() {
        return results;
    }

    /**
     * Replaces groups entirely on each call. With null results it returns before assigning groups,
     * which stays null after construction. Multi-result groups are inserted first, so they come
     * before singles in iteration order.
     */
    public void regroup(String key) {
        if (results == null) {
            return;
        }
        // reset group
        groups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();

        // key group based on name or address
        LinkedHashMap<String, ArrayList<NDB_RESULT>> groupByKey = groupByKey(key);
        Set<String> keys = groupByKey.keySet();
        keepMultiGroups(keys, groupByKey);
        // select each group result is one, which had no group
        collectSingleGroups(keys, groupByKey);

        // release memory
        groupByKey.clear();
    }

    private void collectSingleGroups(Set<String> keys,
                                     LinkedHashMap<String, ArrayList<NDB_RESULT>> groupByKey) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> groupsNoCount = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        List<String> keysNoCount = new ArrayList<String>();
        // select each group result is one, which had no group
        for (String key : keys) {
            ArrayList<NDB_RESULT> selected = groupByKey.get(key);
            // A single result counts here only when its group_count is 0. A lone result with a
            // negative group_count passes neither this test nor the one in keepMultiGroups, so it
            // is left out of groups.
            boolean isSingle = selected.size() == 1;
            boolean countEmpty = selected.size() == 1 && selected.get(0).group_count == 0;
            if (isSingle && countEmpty) {
                groupsNoCount.put(key, selected);
                keysNoCount.add(key);
            }
        }

        orderGroupKeysByLength(groupsNoCount, keysNoCount);
    }

    private LinkedHashMap<String, ArrayList<NDB_RESULT>> groupByKey(String key) {

        LinkedHashMap<String, ArrayList<NDB_RESULT>> groupByKeys = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        for (NDB_RESULT result : results) {

            String text = this.extractMatchText(result, key);
            addToGroup(groupByKeys, result, text);
        }
        return groupByKeys;
    }

    private void keepMultiGroups(Set<String> keys,
                                 LinkedHashMap<String, ArrayList<NDB_RESULT>> groupByKey) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> groupsMoreThanOne = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        for (String key : keys) {
            ArrayList<NDB_RESULT> selected = groupByKey.get(key);
            boolean hasSeveral = selected.size() > 1;
            // A group qualifies when it has more than one result, or when its one result has a
            // positive group_count.
            boolean hasCount = selected.size() == 1 && selected.get(0).group_count > 0;
            if (hasSeveral || hasCount) {
                groupsMoreThanOne.put(key, selected);
            }
        }

        orderGroupsBySize(groupsMoreThanOne);
    }

    /**
     * Selection sort: each round picks the key with the largest countResults, the first one seen
     * winning ties, and removes it. Every result counts at least 1, so a key is always found.
     * orderGroupKeysByLength then re-sorts by key length, and because Collections.sort is stable,
     * keys of equal length keep this size order.
     */
    private void orderGroupsBySize(LinkedHashMap<String, ArrayList<NDB_RESULT>> groupsMoreThanOne) {

        int numGroups = groupsMoreThanOne.keySet().size();
        LinkedHashMap<String, ArrayList<NDB_RESULT>> newGroups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < numGroups; i++) {
            String maxKey = "";
            int maxCount = 0;
            for (String key : groupsMoreThanOne.keySet()) {
                ArrayList<NDB_RESULT> result = groupsMoreThanOne.get(key);
                int count = SearchResultGroups.countResults(result);
                if (maxCount < count) {
                    maxKey = key;
                    maxCount = count;
                }
            }
            ArrayList<NDB_RESULT> maxGroup = groupsMoreThanOne.remove(maxKey);
            keys.add(maxKey);
            newGroups.put(maxKey, maxGroup);
        }
        orderGroupKeysByLength(newGroups, keys);
    }

    public static class ResultSorter {
        /**
         * Sorts the given list in place by descending group_count and returns the same list; e.g.
         * counts 0, 5, 2 become 5, 2, 0.
         */
        public static ArrayList<NDB_RESULT> sortByGroupCount(ArrayList<NDB_RESULT> matches) {

            // Sort group desc.
            Collections.sort(matches, new Comparator() {

                @Override
                public int compare(Object left, Object right) {
                    return compareResults((NDB_RESULT) left, (NDB_RESULT) right);
                }

                public int compareResults(NDB_RESULT result1, NDB_RESULT result2) {
                    int group_count1 = result1.group_count;
                    int group_count2 = result2.group_count;
                    if (group_count1 > 0 && group_count2 == 0) {
                        return -1;
                    } else if (group_count1 == 0 && group_count2 > 0) {
                        return 1;
                    } else {
                        if (group_count1 == group_count2) {
                            return 0;
                        } else if (group_count1 < group_count2) {
                            return 1;
                        } else // (group_count1 > group_count2)
                            return -1;
                    }
                }
            });

            return matches;
        }
    }


    /**
     * Each result contributes its group_count when positive and 1 otherwise; e.g. counts 3, 0, -1
     * give 3 + 1 + 1 = 5.
     */
    public static int countResults(ArrayList<NDB_RESULT> result) {
        int count = 0;
        for (NDB_RESULT r : result) {
            int groupCount = r.group_count;
            if (groupCount > 0)
                count = count + groupCount;
            else
                count = count + 1;
        }
        return count;
    }

    /**
     * Stable sort by descending key length, then appends to groups in that order; e.g. "A", "ABC",
     * "BC" become "ABC", "BC", "A".
     */
    private void orderGroupKeysByLength(
            LinkedHashMap<String, ArrayList<NDB_RESULT>> groupsMoreThanOne,
            List<String> keysMoreThanOne) {
        Collections.sort(keysMoreThanOne, new Comparator() {
            @Override
            public int compare(Object keyLeft, Object keyRight) {
                return byLengthDesc((String) keyLeft, (String) keyRight);
            }

            public int byLengthDesc(String keyLeft, String keyRight) {
                return keyRight.length() - keyLeft.length();
            }
        });
        for (int i = 0; i < keysMoreThanOne.size(); i++) {
            String k = keysMoreThanOne.get(i);
            groups.put(k, groupsMoreThanOne.get(k));
        }
    }

    /**
     * In char-offset mode the text is key-length characters of the name taken from ch_seq; e.g.
     * "TAIPEI" + "CITY" with ch_seq 4 and a 3-letter key gives "EIC", and an out-of-range slice
     * gives name1. Otherwise the full name is sliced by the first highlight range, and falls back
     * to the whole name when there is no range or the range is out of bounds.
     */
    public String extractMatchText(NDB_RESULT queryResult, String key) {

        int keyLength = key.length();

        String text = null;
        if (useCharOffset) {
            try {
                int matchAt = queryResult.ch_seq;

                if (queryResult.name2 == null || queryResult.name2 == "") {
                    text = (queryResult.name1).substring(matchAt, matchAt + keyLength);
                } else
                    text = (queryResult.name1 + queryResult.name2).substring(
                            matchAt, matchAt + keyLength);

            } catch (StringIndexOutOfBoundsException e) {
                text = queryResult.name1;
                e.printStackTrace();
            }
        } else {
            try {
                int chOffset = queryResult.ch_seq;
                PoiSearchResult resultRMS = PoiSearch.buildDetail(queryResult);

                text = resultRMS.result.name2 == null ? resultRMS.result.name1 : resultRMS.result.name1 + resultRMS.result.name2;

                ArrayList<MatchRange> mark_ranges = AddressHighlighter.highlightMatches(resultRMS, key);

                if (mark_ranges != null && !mark_ranges.isEmpty()) {

                    text = text.substring(mark_ranges.get(0).startIndex, mark_ranges.get(0).endIndex);

                }

            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                text = queryResult.name2 == null ? queryResult.name1 : queryResult.name1 + queryResult.name2;
            }
        }
        return text;
    }

    void addToGroup(LinkedHashMap<String, ArrayList<NDB_RESULT>> groupByKeys,
                    NDB_RESULT result, String text) {
        // Empty text is never grouped. Uppercasing merges case variants, so "abc" and "ABC" share
        // a group. Because an empty key is never stored, the "" returned by getKeyAt for a bad
        // index finds no group.
        if (text.isEmpty())
            return;

        text = text.toUpperCase();

        if (groupByKeys.containsKey(text)) {
            groupByKeys.get(text).add(result);
        } else {
            ArrayList<NDB_RESULT> group = new ArrayList<NDB_RESULT>();
            group.add(result);
            groupByKeys.put(text, group);
        }
    }

    public LinkedHashMap<String, ArrayList<NDB_RESULT>> getGroups() {
        return groups;
    }

    /**
     * Walks the key set from the start on every call; an out-of-range index yields "", and
     * getResultsAt then yields null.
     */
    public String getKeyAt(int index) {
        return GroupLookup.getKeyAtFromMap(getGroups(), index);
    }

    public ArrayList<NDB_RESULT> getResultsAt(int index) {
        return GroupLookup.getResultsAtIndex(groups, index);
    }

    public int countResultsAt(int index) {
        if (getResultsAt(index) == null) {
            return 0;
        } else {
            return getResultsAt(index).size();
        }
    }

    /**
     * Reads the first result's group_count, and returns 0 for an index with no group.
     */
    public int groupCountAt(int index) {
        if (getResultsAt(index) == null) {
            return 0;
        } else {
            return getResultsAt(index).get(0).group_count;
        }
    }

    /**
     * Keeps the order of the keys array. Keys absent from the map are still inserted, with
     * whatever map.get returns for them.
     */
    public static LinkedHashMap<String, ArrayList<NDB_RESULT>> selectGroups(
            String[] keys,
            Map<String, ArrayList<NDB_RESULT>> map) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> selected = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        for (String key : keys) {
            ArrayList<NDB_RESULT> results = map.get(key);
            selected.put(key, results);
        }
        return selected;
    }

    /**
     * Copies the groups from position tail onward, in order. A tail at or past the group count
     * gives an empty map, and negative positions yield no key and are skipped. Each lookup walks
     * from the start, so the cost grows quadratically.
     */
    public LinkedHashMap<String, ArrayList<NDB_RESULT>> groupsFrom(int tail) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> shiftGroups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        int count = this.groups.keySet().size();

        for (int i = tail; i < count; i++) {
            String key = getKeyAt(i);
            ArrayList<NDB_RESULT> result = getResultsAt(i);
            if (result != null) {
                shiftGroups.put(key, result);
            }
        }
        return shiftGroups;
    }

    public static class GroupLookup {

        public static String getKeyAtFromMap(
                LinkedHashMap<String, ArrayList<NDB_RESULT>> hashMap, int index) {
            return getKeyAtIndex(hashMap.keySet(), index);
        }

        public static String getKeyAtIndex(Set<String> data,
                                           int index) {

            for (String key : data) {
                // The post-decrement compares before decrementing, so index 0 returns the first
                // key.
                if (index-- == 0) {
                    return key;
                }
            }

            return "";
        }

        public static ArrayList<NDB_RESULT> getResultsAtIndex(LinkedHashMap<String, ArrayList<NDB_RESULT>> hashMap, int index) {
            String key = getKeyAtFromMap(hashMap, index);
            return hashMap.get(key);
        }
    }
}
