package com.tortafen.vr;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * Result of AsrResultAnalyzer: a failure reason, a spoken command with its code, or places found.
 */
public interface SearchCallback {
    void onSearchText(String text);

    void onSearchTextWithCode(String text, int command);

    void onSearchResults(ArrayList<NDB_RESULT> results, int resultType);
}
