package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.tortafen.model.PoiSearchResult;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.searchresult.SearchResultGroups;
import com.tortafen.service.EngineBindingTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/** POI and address search in the engine's map DB, and how its results are grouped for the list. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {

    @After
    public void tearDown() {
        EngineApi.clearEngine();
    }

    private static NDB_RESULT result(String name1, String name2, int chSeq, int groupCount) {
        NDB_RESULT r = new NDB_RESULT();
        r.name1 = name1;
        r.name2 = name2;
        r.ch_seq = chSeq;
        r.group_count = groupCount;
        return r;
    }

    @Test
    public void aMapWithNoDataFindsNothingAndAnAddressResultShowsNoMissingNames() {
        EngineBindingTest.bindEngine();

        assertTrue(PoiSearch.searchByName("7-11").isEmpty());
        assertNull(PoiSearch.searchByName(""));

        NDB_RESULT address = result("Xinyi Rd", " Sec 5", 0, 0);
        address.db_type = 3;
        PoiSearchResult detail = PoiSearch.buildDetail(address);
        assertEquals("Xinyi Rd Sec 5", detail.name);
        assertEquals("", detail.address);
        assertEquals("ABC,DEFG", PoiSearch.AddressFormatter.formatAddress("ABC DEFG"));
        assertEquals("ABCDEFGHI", PoiSearch.AddressFormatter.formatAddress("ABCDEFGHI"));
    }

    @Test
    public void resultsGroupByMatchedTextIgnoringCaseBiggestCountFirstAndSinglesLast() {
        ArrayList<NDB_RESULT> found = new ArrayList<>(Arrays.asList(
                result("7-ELEVEN Xinyi", "", 0, 0),
                result("OK Mart", "", 10, 0),
                result("7-eleven Daan", "", 0, 0),
                result("Hi-Life", "", 0, 5)));
        SearchResultGroups groups = new SearchResultGroups("7-ele", found, 0, true);

        assertEquals(Arrays.asList("HI-LI", "7-ELE", "OK MART"), new ArrayList<>(groups.getGroups().keySet()));
        assertEquals(2, groups.countResultsAt(1));
        assertEquals(8, SearchResultGroups.countResults(found));
    }

    @Test
    public void everyCandidateCharacterIsOffered() {
        assertEquals(Arrays.asList("台", "北"), PoiSearch.CandidateFinder.toStringList("台北".toCharArray()));
    }

    @Test
    public void anAddressResultWithNoSecondNameGroupsUnderItsName() {
        ArrayList<NDB_RESULT> found = new ArrayList<>(Arrays.asList(result("Xinyi Rd", null, 20, 0)));
        SearchResultGroups groups = new SearchResultGroups("Xin", found, 0, false);

        assertEquals(Arrays.asList("XINYI RD"), new ArrayList<>(groups.getGroups().keySet()));
    }
}
