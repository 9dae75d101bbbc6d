/*
 * Turns a map of speech recognition candidates into an array of result strings in key order 0, 1,
 * 2 and so on, and logs each candidate's score and command kind.
 */
package com.tortafen.n5.vr;

import com.prilaren.utility.CNPRecog;
import com.tortafen.utility.DebugLog;

import java.util.LinkedHashMap;

public class VoiceResultUtil {

    public static String[] collectRecognitionResults(LinkedHashMap<Integer, CNPRecog.ResData> resultLinkedMap,
                                                     Integer[] cmdKinds) {

        // Prepare OUTPUT List
        String[] resultStringArray = new String[resultLinkedMap.size()];
        String debugKindString = null;

        // Build strings for OUTPUT
        for (int i = 0; i < resultLinkedMap.size(); i++) {

            // The keys must run from 0 to size minus 1. A missing key makes get return null, and
            // the call then throws a NullPointerException that is not caught.
            resultStringArray[i] = resultLinkedMap.get(i).getResult();

            try {
                // If cmdKinds is null or shorter than the map, the exception is printed and the
                // log shows the previous kind, or null on the first pass.
                debugKindString = String.valueOf(cmdKinds[i]);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugLog.logDebug(
                    "UIVoiceMain",
                    "UIVoiceMain,onRecognitionOk()[N-BEST" + i + "]:" + resultStringArray[i] + "score:"
                            + resultLinkedMap.get(i).getScore() + ",type=" + debugKindString);
        }
        return resultStringArray;
    }
}
