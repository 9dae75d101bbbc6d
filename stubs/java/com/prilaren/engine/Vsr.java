// Stand-in for the local command recogniser (native): no acoustic model; it hears only the text a
// test hands it (handText) and matches it against the commands registered with AddCommandEx.
package com.prilaren.engine;

import java.util.LinkedHashMap;
import java.util.Map;

public class Vsr {
    public static final int NEED_MORE_SAMPLES = -3;
    public static final int REJECTED = -1;
    public static final int NO_SUCH_RANK = -14;

    private static String handedText;
    private static String heard;
    private static final Map<String, Integer> commands = new LinkedHashMap<>();
    private static String matched;

    /** Test hook: the next recognition hears this text; null means silence. */
    public static synchronized void handText(String text) {
        handedText = text;
    }

    public static void SetVsrUse16kModel(boolean use16k) {
    }

    public static int CreateRecognizer(int lexicon, String a, int b, String c, int d, String e, int f, int g) {
        return lexicon == 0 ? 0 : 1;
    }

    public static void SetRejectionLevel(int vsr, int level) {
    }

    public static synchronized void DestroyRecognizer(int vsr) {
        commands.clear();
    }

    public static void SetTimeout(int vsr, short timeout) {
    }

    public static synchronized int StartRecognition(int vsr) {
        heard = handedText;
        handedText = null;
        matched = null;
        return 0;
    }

    public static synchronized int AddSample(int vsr, short[] samples, int length) {
        if (heard == null) return NEED_MORE_SAMPLES;
        if (!commands.containsKey(heard)) return REJECTED;
        matched = heard;
        return 0;
    }

    public static synchronized int AddCommandEx(int vsr, String command, boolean homonym, int commandId, int category) {
        commands.put(command, commandId);
        return 0;
    }

    public static synchronized int RemoveAllCommandEx(int vsr, int type) {
        commands.clear();
        return 0;
    }

    /** The recognised command comes back as the central part, with its id in categoryIndex[1]. */
    public static synchronized int GetNBestPath(int vsr, int rank, short[] score, char[] pre, char[] central,
                                                char[] post, int[] maxLen, int[] categoryIndex) {
        if (rank != 0 || matched == null) return NO_SUCH_RANK;
        score[0] = 100;
        maxLen[0] = 0;
        maxLen[2] = 0;
        int n = Math.min(matched.length(), central.length);
        matched.getChars(0, n, central, 0);
        maxLen[1] = n;
        categoryIndex[1] = commands.get(matched);
        return 0;
    }

    public static synchronized int GetResultEx(int vsr, char[] pre, char[] central, char[] post, int[] maxLen,
                                               int[] categoryIndex) {
        if (matched == null) return NO_SUCH_RANK;
        categoryIndex[0] = Integer.MAX_VALUE;
        categoryIndex[2] = Integer.MAX_VALUE;
        int n = Math.min(matched.length(), central.length - 1);
        matched.getChars(0, n, central, 0);
        maxLen[1] = n + 1;
        categoryIndex[1] = commands.get(matched);
        return 0;
    }

    public static synchronized int GetNBest(int vsr, int rank, char[] buffer, int[] length, int[] rankOut, int max) {
        if (rank != 0 || matched == null) return NO_SUCH_RANK;
        length[0] = matched.length() + 1;
        if (buffer != null) {
            matched.getChars(0, Math.min(matched.length(), buffer.length), buffer, 0);
        }
        return 0;
    }
}
