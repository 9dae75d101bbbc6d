package com.tortafen.vr.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local command grammar that the cloud voice service loads, built from the phrase arrays. */
@RunWith(RobolectricTestRunner.class)
public class GrammarBuilderTest {

    @Test
    public void commandPhrasesBecomeJsgfRules() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String grammar = new GrammarBuilder("naviking",
                new GrammarRule(new GrammarWords("vrNaviHome", res.getStringArray(R.array.vr_navi_home))),
                null,
                new GrammarRule(new GrammarWords("vrList1", res.getStringArray(R.array.vr_list1)))).toString();

        assertTrue(grammar.startsWith("#JSGF V1.0;\n\ngrammar naviking;\n\npublic <naviking> =\n<vrNaviHome>|<vrList1>;"));
        assertTrue(grammar.contains("<vrNaviHome>=導航回家|回家;\n"));
        assertTrue(grammar.contains("<vrList1>=第一個|第一|一;\n"));
    }

    @Test
    public void wordsKeepOnlyChineseAndSlotsGetTheirOwnRule() {
        // Regex and Latin parts of a phrase are dropped; a phrase with nothing left is dropped.
        String[] words = GrammarWords.filterWords(new String[]{"導航到(.*)", "go", "去 Taipei 101"});
        assertEquals(2, words.length);
        assertEquals("導航到", words[0]);
        assertEquals("去", words[1]);

        String grammar = new GrammarBuilder("g", new GrammarRule(new GrammarWords("go", new String[]{"到", "去"}),
                new GrammarWords("poi", new String[]{"車站"}))).toString();
        assertTrue(grammar.contains("<go>=到<poi>|去<poi>;\n<poi>=車站;\n"));
    }
}
