/*
 * Converts engine search records (NDB_RESULT), through their detailed PoiSearchResult form, into
 * SearchResultItem rows. createListItem holds the display rules, selected by an integer mode flag,
 * while createResultItem builds a highlighted row through AddressHighlighter. ResultListBuilder
 * applies these to plain lists, capped lists and key-named groups. Groups with several results, or
 * whose first result has a positive group_count, become header rows titled "key(count)".
 */
package com.tortafen.searchresult;

import com.tortafen.model.MatchRange;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.SearchResultItem;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.FormatUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class ListItemFactory {

    // Create
    public static SearchResultItem createListItem(PoiSearchResult meta, int musicFlag) {
        SearchResultItem result;
        String distance = FormatUtil.formatDistance(meta.result.distance);
        String path = "";
        String description = meta.telephone;

        short bearing = meta.result.angle;

        boolean inFavorite = meta.result.group_idx > 0;

        // The mode flag works like this: 1 titles with name2, 2 titles with meta.name and uses the
        // cross icon, 3 uses the address icon, and 4 prefers the telephone as description. Any
        // other value follows the default rules.
        boolean fromMusic = musicFlag == 1;
        boolean fromCrossRoad = musicFlag == 2;
        boolean fromGroup = musicFlag == 3;
        boolean fromHistory = musicFlag == 4;

        String title;

        // A favorite (group_idx above 0) overrides every mode for the title: name1 plus its group
        // count, capped at "100+" above 100. For example, 150 gives "name1(100+)" and 100 gives
        // "name1(100)".
        if (inFavorite) {
            String groupCountStr = String.valueOf(meta.result.group_count);
            if (meta.result.group_count > 100)
                groupCountStr = "100+";
            title = meta.result.name1 + "(" + groupCountStr + ")";
        } else if (fromMusic) {
            title = meta.result.name2;
        } else if (fromCrossRoad) {
            title = meta.name;
        } else
            title = meta.result.name1 + meta.result.name2;

        // The telephone assigned above is always overwritten here. Only mode 4 keeps it, and only
        // when it is non-empty; every other case uses memo.
        if (fromHistory) {
            if (meta.telephone != null && meta.telephone.length() >= 1) {
                description = meta.telephone;
            } else {
                description = meta.memo;
            }
        } else {
            description = meta.memo;
        }

        int kind_code = meta.kindInfo != null ? meta.kindInfo.kind_code : 0;
        int iconUsed = -1;
        // Crossroad and group modes set kind_code to -1 and supply a drawable resource instead; in
        // other modes iconUsed stays -1.
        if (fromCrossRoad) {
            kind_code = -1;
            iconUsed = R.drawable.icon_search_cross;
        }
        if (fromGroup) {
            kind_code = -1;
            iconUsed = R.drawable.icon_search_address;
        }

        result = new SearchResultItem(kind_code, title,
                description, distance, path, bearing);

        result.setIconResource(iconUsed);

        if (inFavorite) {
            result.markFavorite();
        }

        // Mode 1 rows get rank 1 and carry name1 as their memo, since name2 is already their
        // title.
        if (fromMusic) {
            result.setRank(1);
            result.setMemo(meta.result.name1);
        }
        result.setSortOrder(meta.result.brd_code);
        return result;
    }

    public static SearchResultItem createDefaultListItem(PoiSearchResult meta) {
        return createListItem(meta, 0);
    }

    /*
     * buildItemsWithOptions NDB_RESULT model 轉換ResultItem
     */
    static SearchResultItem createResultItem(NDB_RESULT result, String highLightKey) {
        // Highlight ranges are computed only when a key is given, so a null key leaves the
        // children unset. The row has an empty distance string and rank 3.
        PoiSearchResult meta = PoiSearch.buildDetail(result);
        ArrayList<MatchRange> mark_Range = null;
        if (highLightKey != null) {
            mark_Range = AddressHighlighter.highlightMatches(meta, highLightKey);
        }

        SearchResultItem item = new SearchResultItem(meta.name, meta.telephone,
                meta.description, "", meta.result.angle);
        item.setRank(3);

        if (mark_Range != null) {
            item.setChildren(mark_Range);
        }

        return item;
    }

    static SearchResultItem createDefaultResultItem(NDB_RESULT result) {
        return createResultItem(result, null);
    }

    /**
     * The array follows the set's iteration order, which for a LinkedHashMap key set is insertion
     * order.
     */
    public static String[] keysToArray(Set<String> keys) {
        String[] strings;
        strings = new String[keys.size()];
        keys.toArray(strings);
        return strings;
    }

    public static class ResultListBuilder {

        /**
         * Takes the child path with flag 0 and no cap beyond the list's own length.
         */
        public static ArrayList<SearchResultItem> buildItems(ArrayList<NDB_RESULT> data) {
            return buildItemsLimited(data, 0, data.size());

        }

        public static ArrayList<SearchResultItem> buildItemsFromQueries(ArrayList<PoiSearchResult> data) {
            final int size = data.size();
            ArrayList<SearchResultItem> resultList = new ArrayList<SearchResultItem>();
            for (int i = 0; i < data.size() && i < size; i++) {
                // Every entry is rendered in mode 4, so its description prefers the telephone over
                // memo.
                SearchResultItem result = ListItemFactory.createListItem(data.get(i), 4);
                resultList.add(result);
            }
            return resultList;

        }

        public static ArrayList<SearchResultItem> buildTitledItems(ArrayList<NDB_RESULT> data) {
            final int size = data.size();
            ArrayList<SearchResultItem> resultList = new ArrayList<SearchResultItem>();
            for (int i = 0; i < data.size() && i < size; i++) {
                // A NullPointerException on one record is printed and that record is skipped, so
                // the output can be shorter than the input. The title uses the "name1 - name2"
                // form that highlightSplitName splits.
                try {
                    NDB_RESULT nActiveResult = data.get(i);
                    SearchResultItem result = createDefaultResultItem(nActiveResult);
                    result.setTitle(nActiveResult.name1 + " - " + nActiveResult.name2);
                    resultList.add(result);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return resultList;
        }

        public static ArrayList<SearchResultItem> buildGroupedItems(
                LinkedHashMap<String, ArrayList<NDB_RESULT>> data, String key, boolean child, int flag) {
            // firstResultOfEachGroup skips null or empty groups while keys keeps every key. The
            // positional pairing of keys[d] with the d-th first result therefore holds only when
            // every group is non-empty.
            ArrayList<NDB_RESULT> firstDatas = firstResultOfEachGroup(data);
            String[] keys = keysToArray(data.keySet());

            int noType = 0;
            if (child == false)
                noType = 3;
            else
                noType = 0;

            int size = firstDatas.size();
            ArrayList<SearchResultItem> resultList = new ArrayList<SearchResultItem>();
            for (int d = 0; d < firstDatas.size() && d < size; d++) {
                NDB_RESULT nActiveResult = firstDatas.get(d);

                int count = nActiveResult.group_count;
                SearchResultItem result;
                // Child rows go through createItemForResult with noType, which is 0 on this path;
                // other rows are highlighted with key.
                if (child)
                    result = ListItemFactory.ResultListBuilder.createItemForResult(nActiveResult, noType);
                else
                    result = createResultItem(nActiveResult, key);

                String keyForData = keys[d];
                applyGroupHeader(result, flag, keyForData, data.get(keyForData).size(), count,
                        countGroupMembers(data, keyForData));
                resultList.add(result);
            }

            return resultList;
        }

        /**
         * Adds group_count for members with a positive count and 1 for each other member; e.g.
         * counts 0, 2, 0 give 4.
         */
        static int countGroupMembers(LinkedHashMap<String, ArrayList<NDB_RESULT>> data,
                                     String keyForData) {
            int countMembers = 0;
            for (NDB_RESULT NActiveRms : data.get(keyForData)) {
                int bFavorCount = NActiveRms.group_count;
                if (bFavorCount > 0)
                    countMembers = countMembers + bFavorCount;
                else
                    countMembers = countMembers + 1;
            }
            return countMembers;
        }

        static void applyGroupHeader(SearchResultItem result, int flag, String keyForData,
                                     int sizeOfEachKey, int count, int countMembers) {
            // The header treatment applies when the group holds several results or its first
            // result has a positive count. The title becomes the key plus the member total, and
            // the whole key becomes a single highlight range. Only groups with several results
            // replace the icon resource with flag.
            if (sizeOfEachKey > 1 || count > 0) {
                ArrayList<MatchRange> ranges = createHighlightList(keyForData);
                String highLightTitleString = formatGroupTitle(keyForData, countMembers);
                result.setTitle(highLightTitleString);
                result.markSeen();
                result.markResolved();
                result.markFavorite();
                result.setChildren(ranges);
            }

            if (sizeOfEachKey > 1) {
                result.setIconResource(flag);
            }
        }

        static ArrayList<MatchRange> createHighlightList(String keyForData) {
            ArrayList<MatchRange> ranges = new ArrayList<MatchRange>();
            ranges.add(new MatchRange(keyForData));
            return ranges;
        }

        /**
         * For example, "PARK" with 7 members gives "PARK(7)", and with 101 members gives
         * "PARK(100+)".
         */
        static String formatGroupTitle(String keyForData, int countMembers) {
            // bGroups 若某個站點有1個以上，就在顯示成名字後面加上(數量)
            String times = "";
            try {
                boolean isGreaterThanHunred = countMembers > 100;
                if (isGreaterThanHunred)
                    times = "100+";
                else
                    times = String.valueOf(countMembers);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return keyForData + "(" + times + ")";
        }

        /*
         * 執行時間>>> n (單純取得整理出第一個搜尋結果出來(利用每一key的第一筆))
         */
        public static ArrayList<NDB_RESULT> firstResultOfEachGroup(
                LinkedHashMap<String, ArrayList<NDB_RESULT>> data) {
            // Walks the map in insertion order and takes index 0 of each non-empty group.
            Set<String> keys = data.keySet();
            ArrayList<NDB_RESULT> firstDatas = new ArrayList<NDB_RESULT>();
            for (String key : keys) {
                ArrayList<NDB_RESULT> group = data.get(key);
                if (group != null && !group.isEmpty()) {
                    NDB_RESULT first = group.get(0);

                    firstDatas.add(first);
                }
            }

            return firstDatas;
        }

        public static ArrayList<SearchResultItem> buildItemsWithType(ArrayList<NDB_RESULT> data,
                                                                     int flag) {
            return buildItemsLimited(data, flag, data.size());
        }

        /**
         * Always takes the child path with an empty key; size caps the number of rows.
         */
        public static ArrayList<SearchResultItem> buildItemsLimited(ArrayList<NDB_RESULT> data,
                                                                    int flag,
                                                                    int size) {
            return buildItemsWithOptions(data, flag, size, true, "");
        }

        public static ArrayList<SearchResultItem> buildItemsWithOptions(ArrayList<NDB_RESULT> data,
                                                                        int flag,
                                                                        int size,
                                                                        boolean child,
                                                                        String key) {

            ArrayList<SearchResultItem> resultList = new ArrayList<SearchResultItem>();

            // Stops at the smaller of size and the list length, so a size of zero or less yields
            // an empty list.
            for (int i = 0; i < data.size() && i < size; i++) {
                NDB_RESULT nActiveResult = data.get(i);
                SearchResultItem result;
                if (child)
                    result = ListItemFactory.ResultListBuilder.createItemForResult(nActiveResult, flag);
                else
                    result = createResultItem(nActiveResult, key);
                resultList.add(result);
            }
            return resultList;
        }

        public static SearchResultItem createItemForResult(NDB_RESULT resultRms, int flag) {
            SearchResultItem resultListItem;

            PoiSearchResult meta = PoiSearch.buildDetail(resultRms);
            int musicFlag;

            // Address results override the caller's flag with mode 3, which gives them the address
            // icon. The level is then taken from ch_seq.
            if (PoiSearch.isAddressResult(resultRms)) {
                musicFlag = 3;
            } else {
                musicFlag = flag;
            }
            resultListItem = ListItemFactory.createListItem(meta, musicFlag);

            resultListItem.setLevel(resultRms.ch_seq);
            return resultListItem;
        }

    }

}
