// Stand-in for the local place-name recogniser (native): no acoustic model; it hears only the text
// a test hands it (handText). A text in the loaded word list comes back as that word's command
// (kind 0 with its code); any other text comes back as a place name (kind 1).
package com.prilaren.engine;

import java.util.HashMap;
import java.util.Map;

public class CNaviPro {
    public static final int NO_RESULT_YET = -1052;

    private static String handedText;

    private final Map<String, Integer> words = new HashMap<>();
    private String heard;
    private String result;

    /** Test hook: the next recognition hears this text; null means silence. */
    public static synchronized void handText(String text) {
        handedText = text;
    }

    public int CVOCSetLibDir(String libDir, String einDir) {
        return 0;
    }

    /** wordList holds the command and name words separated by '\0'; codes holds each word's code. */
    public int CVOCInitEx(String einFile, String wordList, int[] codes, int count, int[] error) {
        words.clear();
        if (wordList != null && codes != null) {
            String[] list = wordList.split("\0", -1);
            for (int i = 0; i < Math.min(list.length, Math.min(count, codes.length)); i++) {
                if (!list[i].isEmpty()) words.put(list[i], codes[i]);
            }
        }
        error[0] = 0;
        return 1;
    }

    public int CVOCRelease(int handle) {
        words.clear();
        return 0;
    }

    public int CVOCSetTimeout(int handle, int connTimeout, int recogTimeout) {
        return 0;
    }

    public int CVOCRecogStart(int handle) {
        synchronized (CNaviPro.class) {
            heard = handedText;
            handedText = null;
        }
        result = null;
        return 0;
    }

    public int CVOCAddSample(int handle, short[] samples, int length) {
        if (heard == null) return NO_RESULT_YET;
        result = heard;
        return 0;
    }

    public int CVOCRecogEnd(int handle) {
        heard = null;
        return 0;
    }

    public int CVOCGetNewWordNum(int handle) {
        return words.size();
    }

    public int CVOCGetMaxNumNewWord() {
        return 2000;
    }

    /**
     * With a null text buffer: the number of results in nBest[0], one word id in primLen[0], and the
     * text length including its '\0'. With buffers: fills them for the one result.
     */
    public int CVOCGetMixtureNBest(int handle, int[] nBest, char[] text, int[] kind, int[] kindNum, int[] primLen,
                                   int[] primIndex) {
        if (result == null) {
            nBest[0] = 0;
            return 0;
        }
        nBest[0] = 1;
        primLen[0] = 1;
        if (text != null) {
            result.getChars(0, result.length(), text, 0);
            text[result.length()] = '\0';
            Integer code = words.get(result);
            kind[0] = code != null ? 0 : 1;
            kindNum[0] = 1;
            primIndex[0] = code != null ? code : 0;
        }
        return result.length() + 1;
    }
}
