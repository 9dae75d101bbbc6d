package com.tortafen.voice;

import android.content.Context;

import java.util.Random;

/**
 * The spoken prompt catalogue. Each prompt is a list of alternative wave names inside the
 * TalkWavFile.bin pack: the wave lists come from the vr_wave_* arrays (VoiceResources.loadResources
 * fills them and then calls bind), and the prompt names below point at those lists.
 */
public class VrPrompts {

    public static final String[] BEEP = {"beep.wav"};

    public static String[] wave01;
    public static String[] wave02Again;
    public static String[] wave02Where;
    public static String[] wave02WhereA1;
    public static String[] wave03Repeat;
    public static String[] wave03RepeatLast;
    public static String[] wave04;
    public static String[] wave05;
    public static String[] wave06Result;
    public static String[] wave06Home;
    public static String[] wave06NotResultOffice;
    public static String[] wave06Addr;
    public static String[] wave07;
    public static String[] wave08;
    public static String[] wave09;
    public static String[] wave10;
    public static String[] wave11;
    public static String[] wave12;
    public static String[] wave13;
    public static String[] wave14To16;
    public static String[] wave18;
    public static String[] wave19;
    public static String[] wave21;
    public static String[] wave22;
    public static String[] wave23;
    public static String[] wave24;
    public static String[] wave24Office;
    public static String[] wave25;
    public static String[] wave26;
    public static String[] waveGame;

    // local engine screens
    public static String[] prompts, defaultPrompt, alternatePrompt, retryPrompt;
    public static String[] PROMPT_CLOSE, PROMPT_HINT, PROMPT_GO_HOME, PROMPT_GO_OFFICE, PROMPT_NEXT, PROMPT_LAST, PROMPT_GOTO;
    public static String[] noResultPrompts, nullByePrompts, nullSpeakAgainPrompts, addrNotFoundPrompts,
            routingFailedPrompts, targetExistPrompts, noMoreItemPrompts, helpPrompts, homeNotSetPrompts,
            addrNotComplexPrompts, newYearPrompts, officeNotSetPrompts;
    public static String[] replaceDestPrompts, replaceDestFullPrompts, replacePrompts, extendPrompts, midPointPrompts;

    // cloud engine screens
    public static String[] DEFAULT_PROMPT, COMMAND_PROMPT, INTRO_PROMPT, REINPUT_PROMPT, NAVI_HOME_PROMPT,
            NAVI_OFFICE_PROMPT, REPLACE_DEST_PROMPTS, REPLACE_DEST_ALT_PROMPTS, EXTEND_PROMPT, REPLACE_PROMPT,
            MID_POINT_PROMPT, CLOSE_PROMPT, CLOSE2_PROMPT, CONFIRM_PROMPT, DENY_PROMPT, CANCEL_PROMPT;

    /**
     * Points every prompt name at its wave list; run after the wave lists are loaded.
     */
    static void bind() {
        prompts = INTRO_PROMPT = wave01;
        retryPrompt = REINPUT_PROMPT = wave02Again;
        defaultPrompt = DEFAULT_PROMPT = COMMAND_PROMPT = wave02Where;
        alternatePrompt = wave02WhereA1;
        PROMPT_NEXT = DENY_PROMPT = wave03Repeat;
        PROMPT_LAST = CANCEL_PROMPT = wave03RepeatLast;
        PROMPT_GOTO = CONFIRM_PROMPT = wave04;
        noMoreItemPrompts = wave05;
        noResultPrompts = wave06Result;
        homeNotSetPrompts = wave06Home;
        officeNotSetPrompts = wave06NotResultOffice;
        addrNotComplexPrompts = wave06Addr;
        nullSpeakAgainPrompts = wave07;
        nullByePrompts = wave08;
        addrNotFoundPrompts = wave09;
        replaceDestPrompts = REPLACE_DEST_PROMPTS = wave10;
        replaceDestFullPrompts = REPLACE_DEST_ALT_PROMPTS = wave11;
        targetExistPrompts = wave12;
        helpPrompts = wave13;
        routingFailedPrompts = wave18;
        extendPrompts = EXTEND_PROMPT = wave21;
        replacePrompts = REPLACE_PROMPT = wave22;
        midPointPrompts = MID_POINT_PROMPT = wave23;
        PROMPT_GO_HOME = NAVI_HOME_PROMPT = wave24;
        PROMPT_GO_OFFICE = NAVI_OFFICE_PROMPT = wave24Office;
        PROMPT_CLOSE = CLOSE_PROMPT = CLOSE2_PROMPT = wave25;
        PROMPT_HINT = newYearPrompts = waveGame;
    }

    public static String getWavFolder(Context context) {
        return VoiceFilePaths.getTalkWavPath(context);
    }

    public static String getPrompt(Context context, String[] waves) {
        return getPromptPath(context, waves);
    }

    public static String getPromptFile(Context context, String[] waves) {
        return getPromptPath(context, waves);
    }

    /**
     * Picks one of the alternatives at random.
     */
    public static String getPromptPath(Context context, String[] waves) {
        if (waves == null || waves.length == 0) {
            return "";
        }
        return waves[new Random().nextInt(waves.length)];
    }
}
