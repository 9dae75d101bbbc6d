package com.tortafen.vr;

/**
 * Codes shared by the cloud voice service (HciService), its recogniser (AsrManager), its player
 * (VrPlayer) and the HciVoice screens.
 */
public class VrConstants {

    public static class ResultCode {
        /** Recogniser ready: cloud and local grammar. */
        public static final int ERROR_RESERVED = 0;
        /** Recogniser ready for the cloud, but the local command grammar did not load. */
        public static final int ERROR_LOAD_GRAMMAR = 1;
        public static final int ERROR_INIT = 2;

        public static final int EVENT_RECORD_BEGIN = 100;
        public static final int EVENT_HAVING_VOICE = 101;
        public static final int EVENT_RECORD_END = 102;
        public static final int EVENT_RECOGNIZE_BEGIN = 103;
        public static final int EVENT_RECOGNIZE_COMPLETE = 104;
        public static final int EVENT_NO_VOICE = 105;
        public static final int RESULT_INVALID = 106;
    }

    public static class PlayStatus {
        public static final int SUCCESS = 0;
        public static final int FAILURE = -1;
    }
}
