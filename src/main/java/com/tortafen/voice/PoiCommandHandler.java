package com.tortafen.voice;

import com.tortafen.jni.VRMTOInfo;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.navi.NdbSearch;
import com.tortafen.navi.PoiSearch;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;
import java.util.List;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * <p>POI search steps used after a VRMTO call.</p>
 *
 * <p>Fills the POI result list of {@link VoiceCommandExecutor}.</p>
 *
 * @see VoiceCommandExecutor
 */
public class PoiCommandHandler {

    /**
     * 一般POI查詢
     *
     * @throws PoiNotFoundException
     */
    static void executePoiOfOral(VRMTOInfo vi, String keywords)
            throws PoiNotFoundException {
        // Without a VRMTO result, kinds is empty, so parseIndexes gives null and the name search
        // gets null kinds. poiResults is replaced only when the search returned something.
        DebugHelper.logDebug("VoiceCommandExecutor",
                "executePoiOfOralOrOthers(),keyword=" + keywords + ",is VRMTO null ?" + (vi == null));
        ArrayList<NDB_RESULT> poiResult = new ArrayList<NDB_RESULT>();

        String kinds = vi == null ? "" : vi.POI_NO;
        DebugHelper.logDebug("VoiceCommandExecutor", "-executePoiOfOralOrOthers(),kinds=" + kinds);

        String kw = getKeyword(vi, keywords);
        int[] kindsArray = parseIndexes(kinds);
        ArrayList<NDB_RESULT> temps = searchPoi(kw.toUpperCase(), kindsArray);

        if (temps == null || temps.size() == 0) {
            throw new PoiNotFoundException();
        } else {
            for (NDB_RESULT temp : temps) {
                if (!isKindAllowed(temp.kind_idx)) {
                    continue;
                }

                addResult(poiResult, temp);

                // addResult can fill the list to 3 from a single group, so this check stops the
                // scan right after it.
                if (poiResult.size() >= 3) {
                    break;
                }
            }
        }

        VoiceCommandExecutor.setPoiResults(poiResult);
    }

    /**
     * A result with group_count > 0 is replaced by its group members, which are added until the
     * list holds 3. A result with no group is added as it is, whatever the list size.
     */
    private static void addResult(ArrayList<NDB_RESULT> poiResult, NDB_RESULT temp) {
        if (temp.group_count > 0) {
            List<NDB_RESULT> poiGroup = PoiSearch.searchGroup(temp.group_idx, temp.group_count);

            for (NDB_RESULT poiAdd : poiGroup) {
                poiResult.add(poiAdd);

                if (poiResult.size() >= 3) {
                    break;
                }
            }
        } else {
            poiResult.add(temp);
        }
    }

    /**
     * Get keyword name by VRMTOInfo. Note that name in VRMTOInfo maybe null. So a default case is
     * needed to handle this.
     *
     * @param vi      VRMTO result info
     * @param keyword Keyword parsed from N-best recognition.
     * @return Name in VRMTOInfo if exist, else the keyword; null in case of exception occurs.
     */
    private static String getKeyword(VRMTOInfo vi, String keyword) {
        String result = null;
        try {
            result = (vi == null || vi.Name == null) ? keyword : vi.Name;

        } catch (Exception e) {
            e.printStackTrace();
        }



        DebugHelper.logDebug("VoiceCommandExecutor", "-getKeywordNameIfOral(),result=" + result);

        return result;
    }


    /**
     * 非口語化POI查詢
     *
     * @throws PoiNotFoundException
     */
    static void executePoiOfNearBy(VRMTOInfo vi, String keyword)
            throws PoiNotFoundException {
        DebugHelper.logDebug("VoiceCommandExecutor", "executePoiOfNearBy()");
        ArrayList<NDB_RESULT> poiResult = new ArrayList<NDB_RESULT>();


        // This path needs a VRMTO result because the kinds come from its POI_NO.
        if (vi == null) {
            throw new PoiNotFoundException();
        } else {
            DebugHelper.logDebug("VoiceCommandExecutor", "executePoiOfNearBy1(),keyword ="
                    + keyword + ",POI_NO=" + vi.POI_NO);

            int[] kindsArray = parseIndexes(vi.POI_NO);
            ArrayList<NDB_RESULT> temps = NdbSearch.searchPois(kindsArray, -1, -1);

            if (temps == null || temps.isEmpty()) {
                throw new PoiNotFoundException();
            } else {
                for (NDB_RESULT temp : temps) {
                    addResult(poiResult, temp);

                    if (poiResult.size() >= 3) {
                        break;
                    }
                }
            }

            VoiceCommandExecutor.setPoiResults(poiResult);
        }
    }

    /**
     * Parse POI types from VRMTO result.
     *
     * @param optionsString VRMTO result in unparsed string format.
     * @return POI kind options parsed from provided string.
     */
    private static int[] parseIndexes(String optionsString) {
        // Null or empty input gives null, and so does any non-integer entry. "3;12" gives {3, 12},
        // "3;" gives {3}, and "3;;5" or "3;x" gives null.
        if (optionsString == null || optionsString.length() == 0) {
            return null;
        }

        try {
            String[] options = optionsString.split("\\;");
            int[] optionsArray = new int[options.length];

            for (int i = 0; i < optionsArray.length; i++) {
                optionsArray[i] = Integer.valueOf(options[i]);
            }

            return optionsArray;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Default search
     */
    static ArrayList<NDB_RESULT> searchPoi(String keyword, int[] kinds) {
        // At most 20 name matches are requested.
        return PoiSearch.SearchEngine.searchNames(keyword, 20, -1, kinds);
    }

    private static boolean isKindAllowed(int kind_idx) {
        // Every kind is accepted.

        return true;
    }




}
