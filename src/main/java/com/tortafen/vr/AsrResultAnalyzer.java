/*
 * Routes a parsed cloud speech-recognition result to one of several local map searches and reports
 * the outcome through a SearchCallback. dispatchResult stores the context and callback in fields,
 * then picks a branch from the result's action, mode and filled slots and calls searchAddress,
 * searchPoi, searchCrossRoad or executeCommand. These narrow the request to a numeric search type
 * plus a keyword list and hand it to executeSearch, which runs the address, POI or crossroad
 * lookup. A not-found exception becomes a text code on the callback plus a tracking upload. A
 * successful lookup passes at most three results to onSearchResults, with a code telling which
 * path found them.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.jni.VRMTOInfo;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.n5.exception.AddressNotFoundException;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.navi.NdbSearch;
import com.tortafen.navi.PoiSearch;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.logger.core.Logger;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class AsrResultAnalyzer
{

    /**
     * Set on each dispatchResult call and read by every search method, so the public search
     * methods depend on dispatchResult having run first on this instance.
     */
    Context context;
    SearchCallback callback;

    public void dispatchResult(Context context, AsrResult result, SearchCallback callback)
    {

        this.context = context;
        this.callback = callback;

        // Checks run in a fixed order and only the first match is handled. A null phrase list ends
        // here with the "asr_result_empty" text code before any field of the result is examined.
        if (result.getResult() == null)
        {
            this.callback.onSearchText("asr_result_empty");
        }
        else if (result.getPOI() != null && result.getPOI().matches("(.*)Seven Eleven(.*)"))
        {
            /** Special case: Seven Eleven is searched by its POI id **/
            String[] pois = splitPoiId("B010106");
            // Type 2 with isSearchById true goes through executePoiByCode with no town restriction
            // ("-1"), bypassing the action and mode checks below.
            executeSearch(2, pois, result.getResult(), "-1", true, false);
            DebugHelper.logDebug("HciCloudAsrSdk", "Action:Special Case, Search Method:POIID, Search By:POIID");

        }
        else if (result.getAction() != null && result.getAction().equals("map"))
        {
            searchAddress(result);
        }
        else if (result.getAction() != null && result.getAction().equals("route"))
        {

            // A route with no mode carries no usable slot, so the attempt is uploaded for tracking
            // and the raw phrases are searched as POI names, because an empty keyword makes
            // executeSearch use the phrases.
            if (result.getMode() == null)
            {
                NaviKingTrackingUploader.TrackingUploads.uploadVrResult(this.context, result.getResult(), "",
                        "AnalysisNoResult");
                searchByType(2, "", result.getResult());
                DebugHelper.logDebug("HciCloudAsrSdk", "Action:route, Search Method:LocalFilterResult, Search By:Result");
                return;
            }

            // The "navi address", "navi" and "search add" modes are treated as address requests.
            // Any other non-null mode falls through to a POI search.
            if (result.getMode().equals("navi intersection"))
                searchCrossRoad(result);

            else if (result.getMode().equals("navi address") || result.getMode().equals("navi")
                    || result.getMode().equals("search add"))
                searchAddress(result);
            else
                searchPoi(result);
        }
        else if (result.getAction() != null && result.getAction().equals("poi list"))
            searchPoi(result);
        else if (result.getAction() != null && result.getAction().equals("command"))
        {
            executeCommand(result);
        }
        else
        {
            // Fallback for a missing or unknown action: track the unanalysed result and search the
            // recognised phrases as POI names.
            NaviKingTrackingUploader.TrackingUploads.uploadVrResult(this.context, result.getResult(), "",
                    "AnalysisNoResult");
            searchByType(2, "", result.getResult());
            Logger.debug(
                    "HciCloudAsrSdk, Action:no, Search Method:LocalFilterResult, Search By:Result");
        }
    }

    private void executeCommand(AsrResult result)
    {
        Logger.debug("executeCloudAsrAnalysis,command:" + result.getAnswer());
        // 999 is used when the mode is not a numeric command code
        int commandCode = 999;
        String[] keys = result.getResult();
        try
        {
            // A non-numeric or null mode is logged and leaves the 999 code in place. For example,
            // mode "12" yields code 12, and "stop" yields 999.
            commandCode = Integer.parseInt(result.getMode());

        }
        catch (NumberFormatException e)
        {
            Logger.logException(e);
        }
        // Only the first recognised phrase goes back with the code; the callback decides what the
        // command does.
        callback.onSearchTextWithCode(keys[0], commandCode);
    }

    public void searchAddress(AsrResult result)
    {
        // A surroundings id overrides every other address slot and is searched as a list of POI
        // kinds through executePoiByIdList.
        if (result.getSurroundingsId() != null)
        {
            /** Surroundings ID **/
            String[] pois = splitPoiId(result.getSurroundingsId());
            executeSearch(2, pois, result.getResult(), "-1", false, true);
            Logger.debug("Action:Address, Search Method:Surroundings, Search By:SurroundingsID");
        }
        else
        {

            // "locate" mode skips the administrative slots entirely and searches the raw phrases
            // with the POI type rather than the address type.
            if (result.getMode() != null && result.getMode().equals("locate"))
            {
                NaviKingTrackingUploader.TrackingUploads.uploadVrResult(context, result.getResult(), "",
                        "AnalysisNoResult");
                searchByType(2, "", result.getResult());
                Logger.debug("Action:Address, Search Method:Result, Search By:Result");
                return;
            }

            /**
             * 行政区划 Country/Village/StreetSuffix 条件
             **/
            if (result.getCountry() != null)
            {
                // With both country and village present, the place slot wins over the country. The
                // village value itself is never part of the search word.
                if (result.getVillage() != null)
                {
                    if (result.getPlace() != null)
                    {
                        searchByType(1, result.getPlace(), result.getResult());
                        Logger.debug("Action:map, Search Method:Address(Country), Search By:Place");
                    }
                    else
                    {
                        searchByType(1, result.getCountry(), result.getResult());
                        Logger.debug("Action:map, Search Method:Address(Country), Search By:Country");
                    }
                }
                else
                {
                    String theWord = result.getCountry();

                    if (result.getStreetSuffix() != null)
                    {
                        // Appends the street suffix to the country, so a country "X" and suffix
                        // "Rd" search for "XRd".
                        theWord += result.getStreetSuffix();
                        searchByType(1, theWord, result.getResult());
                        DebugHelper.logDebug("HciCloudAsrSdk", 
                                "Action:map, Search Method:Address(Country), Search By:Country+Village+StreetSuffix");
                    }
                    else if (result.getTown() != null)
                    {
                        // The town is prepended instead, giving town followed by country as one
                        // word with no separator.
                        theWord = result.getTown() + theWord;
                        searchByType(1, theWord, result.getResult());
                        Logger.debug(
                                "Action:map, Search Method:Address(Country), Search By:Town+Country");
                    }
                    else
                    {
                        searchByType(1, theWord, result.getResult());
                        Logger.debug(
                                "Action:map, Search Method:Address(Country), Search By:Country");
                    }
                }

            }
            else
            {

                if (result.getPlace() != null)
                {
                    searchByType(1, result.getPlace(), result.getResult());
                    Logger.debug("Action:map, Search Method:Address, Search By:Place");
                }
                else if (result.getToWhere() != null)
                {
                    searchByType(1, result.getToWhere(), result.getResult());
                    Logger.debug("Action:map, Search Method:Address, Search By:Place");
                }
                else
                {
                    // No slot is usable, so the empty word makes executeSearch search each
                    // recognised phrase by name.
                    searchByType(1, "", result.getResult());
                    Logger.debug("Action:map, Search Method:Address, Search By:Result");
                }
            }
        }
    }

    public void searchPoi(AsrResult result)
    {
        String tcode = "-1";
        // The town id overrides the city id when both are set. "-1" remains when neither is
        // present. The code is used only on the POI id path below.
        if (result.getCityId() != null && !result.getCityId().equals(""))
            tcode = result.getCityId();

        if (result.getTownId() != null && !result.getTownId().equals(""))
            tcode = result.getTownId();

        // An id list beats the POI name and destination slots. executePoiByCode uses only the
        // first id of a colon-separated list.
        if (result.getPOIId() != null && result.getPOIId().length() > 0)
        {
            /** POI ID **/
            String[] pois = splitPoiId(result.getPOIId());
            executeSearch(2, pois, result.getResult(), tcode, true, false);
            Logger.debug("Action:poi list, Search Method:POI, Search By:POIID");
        }
        else
        {
            if (result.getPOI() != null)
            {
                searchByType(2, result.getPOI(), result.getResult());
                Logger.debug("Action:poi list, Search Method:POI, Search By:POI");
            }
            else if (result.getToWhere() != null)
            {
                searchByType(2, result.getToWhere(), result.getResult());
                Logger.debug("Action:poi list, Search Method:POI, Search By:To");
            }
            else
            {
                searchByType(2, "", result.getResult());
                Logger.debug("Action:poi list, Search Method:POI, Search By:Result");
            }
        }

    }

    public void searchCrossRoad(AsrResult result)
    {
        // A null destination becomes "", which splits to a single keyword. searchByCoordinates
        // then reports not found, because it needs at least two parts.
        searchByType(7, result.getToWhere() == null ? "" : result.getToWhere(), result.getResult());
        Logger.debug("Action:route, Search Method:CrossRoad, Search By:ToWhere");
    }

    public String[] splitPoiId(String in)
    {

        // The pattern matches any string that contains a colon, so "A:B:C" gives three ids. A
        // string without a colon, including "", comes back as a one-element array holding itself.
        // String.split drops trailing empty parts, so "A:" gives just "A".
        if (in.matches("(.*):(.*)"))
        {
            // contain two or more poi id
            return in.split(":");
        }
        else
        {
            // contain single poi id
            String[] pois =
            {
                in
            };
            return pois;
        }
    }

    public void searchByType(int searchType, String searchWord, String[] voiceResult)
    {

        // Colons in the word yield several keywords; executeSearch later uses them whole or only
        // the first one, depending on the type.
        String[] keywords = splitPoiId(searchWord);
        executeSearch(searchType, keywords, voiceResult, "-1", false, false);
    }

    /**
     * Search types handled here are 1 and 6 (address by name), 2 (POI) and 7 (crossroad). Any
     * other type does nothing and uploads nothing. isSearchById and isSurroundings only affect
     * type 2, and isSurroundings takes priority.
     */
    public void executeSearch(int searchType, String[] keywords, String[] voiceResult, String townCode, boolean isSearchById,
            boolean isSurroundings)
    {
        // Stays true only when a lookup throws its not-found exception, which then triggers the
        // "EngineNotFind" upload after the switch. A successful lookup or an unknown type clears
        // it.
        boolean isSearchByEngine = true;
        ArrayList<String> items = new ArrayList<String>();

        // An empty first keyword (from searchByType with "") makes the recognised phrases the
        // candidates instead. Types 1, 2 and 6 read items; type 7 uses keywords as given.
        if (keywords[0].equals(""))
            Collections.addAll(items, voiceResult);
        else
            Collections.addAll(items, keywords);

        switch (searchType)
        {
        case 7:
            try
            {
                Logger.debug(keywords[0]);
                // Type 7 reads the keyword array directly, so an empty keyword is not replaced by
                // the phrases here.
                searchByCoordinates(context, keywords);
                isSearchByEngine = false;
            }
            catch (AddressNotFoundException e)
            {
                callback.onSearchText("crossroad_not_found");
                e.printStackTrace();
            }
            break;

        case 2:

            try
            {
                if (isSurroundings)
                {
                    // All three type 2 paths read only the first item. A throw from any of them is
                    // reported as "poi_not_found".
                    executePoiByIdList(context, items);
                }
                else if (isSearchById)
                {
                    executePoiByCode(context, items, townCode);
                }
                else
                {
                    executePoi(context, items);
                }
                isSearchByEngine = false;
            }
            catch (PoiNotFoundException e)
            {
                callback.onSearchText("poi_not_found");
                e.printStackTrace();
            }
            break;

        case 1:
        case 6:
            try
            {
                // Every item is tried by name, in order, until three hits are found. If none is
                // found, the result is "address_not_found".
                searchByNames(items.toArray(new String[items.size()]));
                isSearchByEngine = false;
            }
            catch (AddressNotFoundException e)
            {
                callback.onSearchText("address_not_found");
                e.printStackTrace();
            }
            break;

        default:
            isSearchByEngine = false;
            break;
        }

        // For example, a POI search whose lookup throws sends "poi_not_found" to the callback and
        // also uploads the phrases with the first keyword, which is "" when the phrases were
        // searched.
        if (isSearchByEngine)
        {
            NaviKingTrackingUploader.TrackingUploads.uploadVrResult(context, voiceResult, keywords[0],
                    "EngineNotFind");
        }
    }

    /**
     * Only the first item is looked up. The native engine is created for this single query and
     * destroyed right after it, so no engine handle outlives the call.
     */
    public void executePoi(Context context, ArrayList<String> items) throws PoiNotFoundException
    {
        if (items == null || items.size() == 0)
            throw new PoiNotFoundException();

        String keyword = items.get(0);

        int mtoEngine = VRMTONtvEngine.NewVRMTOEngine(VoiceFilePaths.getVrMtoPath(context));

        VRMTOInfo vi = VRMTONtvEngine.GetVRMTOResult(mtoEngine, keyword.toCharArray());
        VRMTONtvEngine.DestroyVRMTOEngine(mtoEngine);

        // type1 == NORMAL_POI
        // type2== NEAR_POI
        DebugHelper.logDebug("AsrCloudAnalyzer", "executePoi(),keyword=" + keyword + ",vi=" + (vi != null ? "exist" : "null") + ",vi.name="
                + (vi != null ? vi.Name : "") + ",type=" + (vi != null ? vi.Type : ""));
        // Type 2 runs a kind-based nearby search. A null result or type 1 runs a name search, with
        // the keyword as the name if nothing better is found. Any other type returns without
        // calling the callback or throwing.
        if (vi != null && vi.Type == 2)
        {
            executePoiNearBy(vi, keyword);
        }
        else if (vi == null || (vi != null && vi.Type == 1))
        {
            executePoiOfOral(vi, keyword);
        }

    }

    public void executePoiByCode(Context context, ArrayList<String> items, String townCode) throws PoiNotFoundException
    {

        if (items == null || items.size() == 0)
            throw new PoiNotFoundException();

        // An id starting with "B" has every "B" replaced by "1" and is parsed as a kind number, so
        // a made-up "B42" becomes kind 142. The town code must parse as an integer; the default
        // "-1" gives -1.
        if (isBCode(items.get(0)))
        {
            searchByCodeAndType(items.get(0).replace("B", "1"), Integer.valueOf(townCode));
        }
        else
        {
            // A non-"B" id has its first character dropped and the rest searched as a name, for
            // example "X12" searches "12".
            searchByName(items.get(0).substring(1));
        }

    }

    private boolean isBCode(String poiId)
    {
        return poiId.startsWith("B");
    }

    public void searchByNames(String[] names)
        throws AddressNotFoundException
    {
        ArrayList<NDB_RESULT> results = new ArrayList<NDB_RESULT>();

        try
        {
            // Names are tried in order and misses are skipped. The loop stops once three hits are
            // collected.
            for (String name : names)
            {
                NDB_RESULT result = PoiSearch.firstByName(name);
                if (result != null)
                {
                    results.add(result);
                    if (results.size() >= 3)
                    {
                        break;
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

        if (results.isEmpty())
        {
            throw new AddressNotFoundException();
        }

        // Unlike the POI paths, these hits are added as they are, with no group expansion, and
        // reported with code 2021.
        callback.onSearchResults(results, 2021);

    }

    public void executePoiByIdList(Context context, ArrayList<String> items) throws PoiNotFoundException
    {

        if (items == null || items.size() == 0)
            throw new PoiNotFoundException();

        // The first item is a comma-separated list of numeric kind ids. A non-numeric id keeps the
        // -1 placeholder rather than failing the search, so "12,x,7" gives kinds [12, -1, 7].
        String[] poiId = items.get(0).split(",");

        int[] kinds = new int[poiId.length];
        int tmpIndex = 0;
        for (String poi : poiId)
        {
            int kindId = -1;
            try
            {
                kindId = Integer.valueOf(poi);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            kinds[tmpIndex] = kindId;
            tmpIndex++;
        }

        execute3DPoiNearBy(kinds);

    }

    public void searchByCoordinates(Context context, String[] params)
        throws AddressNotFoundException
    {
        ArrayList<NDB_RESULT> results = new ArrayList<NDB_RESULT>();

        // The crossroad keyword must split on ":" into at least two names. The first two are
        // passed to the name-and-admin search and any extra parts are ignored.
        if (params.length < 2)
            throw new AddressNotFoundException();

        ArrayList<NDB_RESULT> pois = PoiSearch.NameAdminSearch.searchByNameAndAdmin(params[0], params[1]);
        for (NDB_RESULT result : pois)
        {
            results.add(result);
            if (results.size() >= 3)
            {
                break;
            }
        }

        if (results.isEmpty())
        {
            throw new AddressNotFoundException();
        }

        callback.onSearchResults(results, 2022);

    }

    private void searchByCodeAndType(String typeCode, int townCode)
        throws PoiNotFoundException
    {
        ArrayList<NDB_RESULT> result = new ArrayList<NDB_RESULT>();

        // typeCode must be numeric after the "B" replacement in executePoiByCode, or
        // Integer.valueOf throws NumberFormatException, which no caller here catches.
        ArrayList<NDB_RESULT> byKind = PoiSearch.searchByKindAndAdmin(Integer.valueOf(typeCode), townCode);

        if (byKind == null || byKind.size() == 0)
            throw new PoiNotFoundException();

        // Grouped entries expand into their members through addResult, and collection stops at
        // three results.
        for (NDB_RESULT ndbResult : byKind)
        {
            addResult(result, ndbResult);
            if (result.size() >= 3)
            {
                break;
            }
        }
        showResults(result);

    }

    private void showResults(ArrayList<NDB_RESULT> result)
    {

        // Every POI path reports its results with code 2020 here, whichever lookup produced them.
        callback.onSearchResults(result, 2020);
    }

    private void executePoiOfOral(VRMTOInfo vi, String keyword) throws PoiNotFoundException
    {
        DebugHelper.logDebug("AsrCloudAnalyzer", "executePoiOfOralOrOthers(),keyword=" + keyword + ",is VRMTO null ?" + (vi == null));
        String kinds = "";
        ArrayList<NDB_RESULT> result = new ArrayList<NDB_RESULT>();

        // POI_NO holds the kind numbers suggested by the engine. Without an engine result, kinds
        // stays empty and parseKinds returns null.
        kinds = (vi == null) ? "" : vi.POI_NO;
        DebugHelper.logDebug("AsrCloudAnalyzer", "-executePoiOfOralOrOthers(),kinds=" + kinds);
        String name = getKeywordName(vi, keyword);
        int[] kindsNO = parseKinds(kinds);
        // The name is upper-cased before the search. If it returns nothing, the request is
        // reported as not found.
        ArrayList<NDB_RESULT> poisNameSearch = PoiSearch.SearchEngine.searchNames(name.toUpperCase(), 20, -1, kindsNO);
        if (poisNameSearch == null || poisNameSearch.size() == 0)
            throw new PoiNotFoundException();

        for (NDB_RESULT ndbResult : poisNameSearch)
        {
            addResult(result, ndbResult);
            if (result.size() >= 3)
            {
                break;
            }
        }
        showResults(result);
    }

    private String getKeywordName(VRMTOInfo vi, String keyword)
    {
        String name = null;
        try
        {
            // The engine's name is preferred, and the spoken keyword is used when there is no
            // engine result or it has no name.
            name = (vi == null || vi.Name == null) ? keyword : vi.Name;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        DebugHelper.logDebug("AsrCloudAnalyzer", "-getKeywordNameIfOral(),result=" + name);
        return name;
    }

    private int[] parseKinds(String kinds)
    {
        if (kinds == null || kinds.length() == 0)
            return null;
        try
        {
            // Kinds are ";"-separated integers, so "3;15" gives [3, 15]. Any non-numeric part
            // makes the whole parse return null rather than a partial array.
            String[] kindsArray = kinds.split("\\;");
            int[] kindsParse = new int[kindsArray.length];
            for (int i = 0; i < kindsParse.length; i++)
                kindsParse[i] = Integer.valueOf(kindsArray[i]);
            return kindsParse;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void searchByName(String name) throws PoiNotFoundException
    {
        ArrayList<NDB_RESULT> result = new ArrayList<NDB_RESULT>();

        ArrayList<NDB_RESULT> byName = PoiSearch.searchByName(name);
        if (byName == null || byName.size() == 0)
        {
            throw new PoiNotFoundException();
        }

        for (NDB_RESULT ndbResult : byName)
        {
            addResult(result, ndbResult);
            if (result.size() >= 3)
                break;

        }

        showResults(result);
    }

    private void executePoiNearBy(VRMTOInfo info, String keyword) throws PoiNotFoundException
    {
        DebugHelper.logDebug("AsrCloudAnalyzer", "executePoiOfNearBy()");
        ArrayList<NDB_RESULT> result = new ArrayList<NDB_RESULT>();

        // A null info cannot reach here from executePoi, which only routes a non-null type 2
        // here.
        if (info == null)
            throw new PoiNotFoundException();

        DebugHelper.logDebug("AsrCloudAnalyzer", "executePoiOfNearBy1(),keyword =" + keyword + ",POI_NO=" + info.POI_NO);

        String kindGroup = info.POI_NO;
        int[] kinds = parseKinds(kindGroup);
        // The kind list comes only from the engine's POI_NO, and the spoken keyword is used only
        // in the log. A null kind array from parseKinds is passed to the search as it is.
        ArrayList<NDB_RESULT> poisKindSearch = NdbSearch.searchPois(kinds, -1, -1);

        if (poisKindSearch == null || poisKindSearch.isEmpty())
        {
            throw new PoiNotFoundException();
        }

        for (NDB_RESULT ndbResult : poisKindSearch)
        {
            addResult(result, ndbResult);
            if (result.size() >= 3)
                break;

        }
        showResults(result);

    }

    private void execute3DPoiNearBy(int[] kinds) throws PoiNotFoundException
    {
        DebugHelper.logDebug("AsrCloudAnalyzer", "execute3DPoiOfNearBy()");
        ArrayList<NDB_RESULT> result = new ArrayList<NDB_RESULT>();

        // Results are collected, grouped entries are expanded, and the list is capped at three,
        // the same way as in executePoiNearBy.
        if (kinds == null)
            throw new PoiNotFoundException();

        ArrayList<NDB_RESULT> poisKindSearch = NdbSearch.searchPois(kinds, -1, -1);

        if (poisKindSearch == null || poisKindSearch.isEmpty())
        {
            throw new PoiNotFoundException();
        }

        for (NDB_RESULT ndbResult : poisKindSearch)
        {
            addResult(result, ndbResult);
            if (result.size() >= 3)
                break;

        }
        showResults(result);
    }

    private void addResult(ArrayList<NDB_RESULT> tempResult, NDB_RESULT ndbResult)
    {
        // Group POI lookup
        if (ndbResult.group_count > 0)
        {
            ArrayList<NDB_RESULT> group_poi = PoiSearch.searchGroup(ndbResult.group_idx, ndbResult.group_count);

            for (NDB_RESULT groupResult : group_poi)
            {
                tempResult.add(groupResult);

                if (tempResult.size() >= 3)
                    break;
            }
        }
        else
        {
            tempResult.add(ndbResult);
        }
    }

}
