// Stand-in for the cloud speech recogniser (native SDK): no engine; a session hears only the text
// that a test handed it (handText), or nothing.
package com.velvalia.hcicloudsdk.api.asr;

import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;

import java.util.ArrayList;
import java.util.List;

public class HciCloudAsr {
    public static final int ERROR_NOT_INIT = 3;
    public static final int ERROR_ALREADY_INIT = 201;
    public static final int ERROR_NOT_INIT_RELEASE = 200;
    public static final int ERROR_MORE_DATA = 211;
    public static final int ERROR_END_POINT = 214;

    private static boolean initialized;
    private static String handedText;
    private static final List<String> grammars = new ArrayList<>();

    /** Test hook: the next recognition session hears this text; null means silence. */
    public static synchronized void handText(String text) {
        handedText = text;
    }

    public static synchronized int hciAsrInit(String config) {
        if (initialized) return ERROR_ALREADY_INIT;
        initialized = true;
        return 0;
    }

    public static synchronized int hciAsrRelease() {
        if (!initialized) return ERROR_NOT_INIT_RELEASE;
        initialized = false;
        grammars.clear();
        return 0;
    }

    public static synchronized int hciAsrSessionStart(String config, Session session) {
        if (!initialized) return ERROR_NOT_INIT;
        session.start();
        session.heardText = handedText;
        session.realtime = config != null
                && (config.contains("realtime=yes") || config.contains("realtime=rt") || config.contains("continue=yes"));
        return 0;
    }

    public static int hciAsrSessionStop(Session session) {
        return 0;
    }

    /**
     * Real-time sessions: each audio chunk ends the utterance (end point), and the call with null
     * audio returns the result. Other sessions return the result with the first chunk.
     */
    public static synchronized int hciAsrRecog(Session session, byte[] voiceData, String config, String grammar,
                                               AsrRecogResult result) {
        if (!initialized) return ERROR_NOT_INIT;
        if (voiceData != null && session.realtime) {
            session.chunks++;
            return ERROR_END_POINT;
        }
        if (session.heardText != null && result.getRecogItemList().isEmpty()) {
            result.getRecogItemList().add(new AsrRecogItem(session.heardText, 100));
            if (session.heardText.equals(handedText)) handedText = null;
        }
        return 0;
    }

    public static int hciAsrVoiceCheck(Session session, int flag, byte[] voiceData, String config,
                                       VoiceCheckResult checkResult) {
        checkResult.append(voiceData, flag);
        return 0;
    }

    public static int hciAsrConfirm(Session session, String result) {
        return 0;
    }

    public static synchronized int hciAsrLoadGrammar(String grammar, String config, AsrGrammarId grammarId) {
        if (!initialized) return ERROR_NOT_INIT;
        if (grammar == null || grammar.isEmpty()) return 4;
        grammars.add(grammar);
        grammarId.setGrammarId(grammars.size());
        return 0;
    }

    public static synchronized int hciAsrUnloadGrammar(AsrGrammarId grammarId) {
        return 0;
    }
}
