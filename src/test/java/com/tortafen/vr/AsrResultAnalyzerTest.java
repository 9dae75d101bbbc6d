package com.tortafen.vr;

import static org.junit.Assert.assertEquals;

import com.velvalia.asr.AsrResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/** The rules by which the cloud recogniser's answer becomes a voice command. */
@RunWith(RobolectricTestRunner.class)
public class AsrResultAnalyzerTest {

    private static String dispatch(String answer) {
        final String[] got = new String[1];
        new AsrResultAnalyzer().dispatchResult(RuntimeEnvironment.getApplication(), new AsrResult(answer), new SearchCallback() {
            @Override
            public void onSearchText(String text) {
                got[0] = text;
            }

            @Override
            public void onSearchTextWithCode(String text, int command) {
                got[0] = command + " " + text;
            }

            @Override
            public void onSearchResults(ArrayList<NDB_RESULT> results, int resultType) {
                got[0] = "results " + resultType;
            }
        });
        return got[0];
    }

    @Test
    public void commandAnswersCarryTheirCode() {
        // The code comes from the intention's mode, with the first of the recognised phrases.
        assertEquals("55 返回導航", dispatch("{\"result\":\"返回導航|回到導航\","
                + "\"answer\":{\"intention\":{\"action\":\"command\",\"mode\":\"55\"}}}"));
        // A mode that is no number is command 999, which the screens treat as no input.
        assertEquals("999 開燈", dispatch("{\"result\":\"開燈\",\"answer\":{\"intention\":{\"action\":\"command\",\"mode\":\"light\"}}}"));
        // Nothing recognised.
        assertEquals("asr_result_empty", dispatch("{}"));
    }

    /** An intersection route needs two roads; without a destination or with one road nothing is found. */
    @Test
    public void intersectionWithoutTwoRoadsIsNotFound() {
        String route = "{\"result\":\"中山路\",\"answer\":{\"intention\":{\"action\":\"route\",\"mode\":\"navi intersection\"";
        assertEquals("crossroad_not_found", dispatch(route + "}}}"));
        assertEquals("crossroad_not_found", dispatch(route + ",\"to\":\"中山路\"}}}"));
    }
}
