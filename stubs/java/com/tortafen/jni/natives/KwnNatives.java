// Stand-in for the native keyword search engine "TortafenKWN" (proprietary, not served): finds no POI, road, address or word.
package com.tortafen.jni.natives;

import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnIntersection;
import com.tortafen.jni.KwnPoiName;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.KwnRoadName;

public class KwnNatives {
    public static void init(String poipath, String roadpath, String miscpath) {}
    public static void shutdown() {}
    public static int getCitycodeFromPosition(int _longitude_em5, int _latitude_em5) { return 0; }
    public static int poiFindNames(String _keyword, boolean _has_qp, boolean _whitespace_is_wildcard, int _citycode, String _category, int _longitude_em5, int _latitude_em5, int _radius_m, int _limit, int _offset) { return 0; }
    public static void poiClearNames() {}
    public static int poiGetNNames() { return 0; }
    public static KwnPoiName poiGetNthName(int _index) { return null; }
    public static int poiFindBranches(String _keyword, boolean _has_qp, int _citycode, String _category, int _longitude_em5, int _latitude_em5, int _radius_m, int _limit, int _offset) { return 0; }
    public static void poiClearBranches() {}
    public static int poiGetNBranches() { return 0; }
    public static KwnBranch poiGetNthBranch(int _index) { return null; }
    public static KwnBranch poiFindBranchByUbcode(String _keyword) { return null; }
    public static int poiFindBranchesByPhone(String _phoneNumber) { return 0; }
    public static void roadClearPosition() {}
    public static KwnPosition roadFindPosition(String _keyword, int _citycode, String _kw_addr, String _kw_section, String _kw_lane, String _kw_alley, String _kw_number, String _kw_number_sub, String _kw_floor) { return null; }
    public static int roadFindNames(String _keyword, boolean _has_qp, int _citycode, int _limit, int _offset) { return 0; }
    public static KwnRoadName roadGetNthName(int _nth) { return null; }
    public static void roadClearNames() {}
    public static int roadGetNNames() { return 0; }
    public static void roadClearIntersections() {}
    public static int roadFindIntersections(String keyword, int citycode, int _limit, int _offset) { return 0; }
    public static int roadGetNIntersections() { return 0; }
    public static KwnIntersection roadGetNthIntersection(int _nth) { return null; }
    public static KwnPosition roadFindPositionV2(String keyword, int citycode, String address) { return null; }
    public static KwnPosition roadFindPositionV3(String address) { return null; }
    public static int roadFindSuggestions(String keyword, boolean has_qp, int citycode, int limit, int offset) { return 0; }
    public static void roadClearSuggestions() {}
    public static String roadGetNthSuggestion(int nth) { return null; }
    public static int roadGetNSuggestions() { return 0; }
    public static void poiClearSuggestions() {}
    public static int poiFindSuggestions(String keyword, boolean has_qp, boolean whitespace_is_wildcard, int citycode, String category, int longitude_em5, int latitude_em5, int radius_m, int limit, int offset) { return 0; }
    public static String poiGetNthSuggestion(int nth) { return null; }
    public static int poiGetNSuggestions() { return 0; }
    public static void imeClearWords() {}
    public static int imeFindWords(String kw_list, int _limit, int _offset) { return 0; }
    public static int imeGetNWords() { return 0; }
    public static String imeGetNthWord(int _nth) { return null; }
    public static int imeFindFilteredWords(String kw_list, String filter_kw, int citycode, String branch_category, int longitude_em5, int latitude_em5, int radius_m, int _limit, int _offset) { return 0; }
    public static void cacheSetting(int poi,int road) {}
    public static void enableErrorOutput() {}
    public static void disableErrorOutput() {}
}
