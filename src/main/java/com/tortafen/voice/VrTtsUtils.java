/*
 * Turns a voice-recognition result type into a HintInfo holding a title, a message, the text to
 * speak and a prompt file path. When StartUseView.usePromptFiles is set, each known type gets an
 * empty tts and a prompt path. Otherwise tts holds text and promptPath is "". Types 1 and 2 depend
 * on the shared StartUseView.RetryCounter. An unknown type returns null for all four fields.
 */
package com.tortafen.voice;

import android.content.Context;

import com.tortafen.n5.ui.vr.HintInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;

public class VrTtsUtils {

    public static HintInfo buildTtsResult(Context context, int type, String title, String message) {
        // Logs the caller's values before any case replaces them.
        DebugLog.logDebug("VRUtils", "handleTTSAction(),type=" + type + ",name=" + title + ",address=" + message);
        String tts = null;
        String promptPath;
        switch (type) {
            case 0:
                // Overwrites the title and message given by the caller.
                title = context.getString(R.string.vr_tts_hint_voice_recong_no_result);
                message = context.getString(R.string.vr_tts_hint_voice_recong_no_result2);
                tts = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_recong_no_result2);
                // Uses the first entry of the fixed prompt array, whereas some other cases choose
                // a path through VrPrompts.getPromptPath.
                promptPath = StartUseView.usePromptFiles ? VrPrompts.noResultPrompts[0] : "";
                break;

            case 2:
                // Updates the shared retry counter, then runs case 1's code. Both types choose
                // between the goodbye hint and the speak-again hint by the counter's state.
                StartUseView.RetryCounter.setCountToTwo();
                // fall through
            case 1:
                // This code only reads the counter and never increments it.
                if (StartUseView.RetryCounter.isAtLeastTwo()) {
                    title = context.getString(R.string.vr_tts_hint_voice_null);
                    message = context.getString(R.string.vr_tts_hint_voice_null_bye);
                    // The prompt path is looked up even when prompt files are off, and is then
                    // cleared to "".
                    promptPath = VrPrompts.getPromptPath(context, VrPrompts.nullByePrompts);
                    tts = StartUseView.usePromptFiles ? "" : message;
                    if (!StartUseView.usePromptFiles) {
                        promptPath = "";
                    }
                    break;
                } else {
                    title = context.getString(R.string.vr_tts_hint_voice_null);
                    message = context.getString(R.string.vr_tts_hint_voice_null_speak_again);
                    promptPath = VrPrompts.getPromptPath(context, VrPrompts.nullSpeakAgainPrompts);
                    tts = StartUseView.usePromptFiles ? "" : message;
                    if (!StartUseView.usePromptFiles) {
                        promptPath = "";
                    }
                    break;
                }

            case 3:
                title = context.getString(R.string.vr_tts_hint_voice_addr_not_found);
                // The caller's message becomes the format argument, and the formatted text becomes
                // both message and tts.
                message = context.getString(R.string.vr_tts_hint_voice_addr_not_found2, new Object[]{message});
                tts = StartUseView.usePromptFiles ? "" : message;
                promptPath = StartUseView.usePromptFiles ? VrPrompts.addrNotFoundPrompts[0] : "";
                break;

            case 4:
                title = context.getString(R.string.vr_tts_hint_voice_routing_failed);
                message = context.getString(R.string.vr_tts_hint_voice_routing_failed2);
                // Speaks the title string rather than the message, as cases 6, 8 and 11 do. Cases
                // 0, 5, 7 and 10 speak the second string.
                tts = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_routing_failed);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.routingFailedPrompts[0] : "";
                break;

            case 5:
                title = context.getString(R.string.vr_tts_hint_voice_target_exist);
                message = context.getString(R.string.vr_tts_hint_voice_target_exist2);
                tts = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_target_exist2);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.targetExistPrompts[0] : "";
                break;

            case 6:
                title = context.getString(R.string.vr_tts_hint_voice_no_more_item);
                message = context.getString(R.string.vr_tts_hint_voice_no_more_item2);
                tts = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_no_more_item);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.noMoreItemPrompts[0] : "";
                break;

            case 7:
                title = context.getString(R.string.vr_txt_msg_help_title);
                message = context.getString(R.string.vr_txt_msg_help);
                tts = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_txt_msg_help);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.helpPrompts[0] : "";
                break;

            case 8: {
                title = context.getString(R.string.vr_tts_hint_voice_home_not_set);
                message = context.getString(R.string.vr_tts_hint_voice_home_not_set2);
                String tts8 = context.getString(R.string.vr_tts_hint_voice_home_not_set);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.homeNotSetPrompts);
                tts = StartUseView.usePromptFiles ? "" : tts8;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            case 9: {
                title = context.getString(R.string.vr_tts_hint_voice_addr_not_complex);
                message = context.getString(R.string.vr_tts_hint_voice_addr_not_complex2);
                String tts9 = context.getString(R.string.vr_tts_hint_voice_addr_not_complex);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.addrNotComplexPrompts);
                tts = StartUseView.usePromptFiles ? "" : tts9;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            case 10: {
                title = context.getString(R.string.vr_tts_hint_voice_holiday_new_year);
                message = context.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
                String tts10 = context.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.newYearPrompts);
                tts = StartUseView.usePromptFiles ? "" : tts10;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            case 11: {
                title = context.getString(R.string.vr_tts_hint_voice_office_not_set);
                message = context.getString(R.string.vr_tts_hint_voice_office_not_set2);
                String tts11 = context.getString(R.string.vr_tts_hint_voice_office_not_set);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.officeNotSetPrompts);
                tts = StartUseView.usePromptFiles ? "" : tts11;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            // Only tts and promptPath are set, so the caller's title and message reach the
            // HintInfo as given.
            case 21: {
                // name and address are passed through unchanged
                String tts21 = context.getString(R.string.vr_tts_hint_voice_routing_failed);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.routingFailedPrompts);
                tts = StartUseView.usePromptFiles ? "" : tts21;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            default:
                // tts also stays null here, so all four HintInfo fields are null.
                promptPath = null;
                title = null;
                message = null;
                break;

        }
        return new HintInfo(title, message, tts, promptPath);
    }

    /**
     * Passes empty strings, so case 3 formats with "" and case 21 returns an empty title and
     * message.
     */
    public static HintInfo buildDefaultTtsResult(Context context, int type) {
        return buildTtsResult(context, type, "", "");
    }

}
