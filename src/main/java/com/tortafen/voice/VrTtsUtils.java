package com.tortafen.voice;

import android.content.Context;

import com.tortafen.n5.ui.vr.HintInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;

public class VrTtsUtils {

    public static HintInfo buildTtsResult(Context context, int source, String str1, String str2) {
        DebugLog.logDebug("VRUtils", "handleTTSAction(),type=" + source + ",name=" + str1 + ",address=" + str2);
        String str3 = null;
        String promptPath;
        switch (source) {
            case 0:
                str1 = context.getString(R.string.vr_tts_hint_voice_recong_no_result);
                str2 = context.getString(R.string.vr_tts_hint_voice_recong_no_result2);
                str3 = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_recong_no_result2);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.noResultPrompts[0] : "";
                break;

            case 2:
                StartUseView.RetryCounter.setCountToTwo();
                // fall through
            case 1:
                if (StartUseView.RetryCounter.isAtLeastTwo()) {
                    str1 = context.getString(R.string.vr_tts_hint_voice_null);
                    str2 = context.getString(R.string.vr_tts_hint_voice_null_bye);
                    promptPath = VrPrompts.getPromptPath(context, VrPrompts.nullByePrompts);
                    str3 = StartUseView.usePromptFiles ? "" : str2;
                    if (!StartUseView.usePromptFiles) {
                        promptPath = "";
                    }
                    break;
                } else {
                    str1 = context.getString(R.string.vr_tts_hint_voice_null);
                    str2 = context.getString(R.string.vr_tts_hint_voice_null_speak_again);
                    promptPath = VrPrompts.getPromptPath(context, VrPrompts.nullSpeakAgainPrompts);
                    str3 = StartUseView.usePromptFiles ? "" : str2;
                    if (!StartUseView.usePromptFiles) {
                        promptPath = "";
                    }
                    break;
                }

            case 3:
                str1 = context.getString(R.string.vr_tts_hint_voice_addr_not_found);
                str2 = context.getString(R.string.vr_tts_hint_voice_addr_not_found2, new Object[]{str2});
                str3 = StartUseView.usePromptFiles ? "" : str2;
                promptPath = StartUseView.usePromptFiles ? VrPrompts.addrNotFoundPrompts[0] : "";
                break;

            case 4:
                str1 = context.getString(R.string.vr_tts_hint_voice_routing_failed);
                str2 = context.getString(R.string.vr_tts_hint_voice_routing_failed2);
                str3 = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_routing_failed);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.routingFailedPrompts[0] : "";
                break;

            case 5:
                str1 = context.getString(R.string.vr_tts_hint_voice_target_exist);
                str2 = context.getString(R.string.vr_tts_hint_voice_target_exist2);
                str3 = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_target_exist2);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.targetExistPrompts[0] : "";
                break;

            case 6:
                str1 = context.getString(R.string.vr_tts_hint_voice_no_more_item);
                str2 = context.getString(R.string.vr_tts_hint_voice_no_more_item2);
                str3 = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_tts_hint_voice_no_more_item);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.noMoreItemPrompts[0] : "";
                break;

            case 7:
                str1 = context.getString(R.string.vr_txt_msg_help_title);
                str2 = context.getString(R.string.vr_txt_msg_help);
                str3 = StartUseView.usePromptFiles ? "" : context.getString(R.string.vr_txt_msg_help);
                promptPath = StartUseView.usePromptFiles ? VrPrompts.helpPrompts[0] : "";
                break;

            case 8: {
                str1 = context.getString(R.string.vr_tts_hint_voice_home_not_set);
                str2 = context.getString(R.string.vr_tts_hint_voice_home_not_set2);
                String tts8 = context.getString(R.string.vr_tts_hint_voice_home_not_set);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.homeNotSetPrompts);
                str3 = StartUseView.usePromptFiles ? "" : tts8;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            case 9: {
                str1 = context.getString(R.string.vr_tts_hint_voice_addr_not_complex);
                str2 = context.getString(R.string.vr_tts_hint_voice_addr_not_complex2);
                String tts9 = context.getString(R.string.vr_tts_hint_voice_addr_not_complex);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.addrNotComplexPrompts);
                str3 = StartUseView.usePromptFiles ? "" : tts9;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            case 10: {
                str1 = context.getString(R.string.vr_tts_hint_voice_holiday_new_year);
                str2 = context.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
                String tts10 = context.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.newYearPrompts);
                str3 = StartUseView.usePromptFiles ? "" : tts10;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            case 11: {
                str1 = context.getString(R.string.vr_tts_hint_voice_office_not_set);
                str2 = context.getString(R.string.vr_tts_hint_voice_office_not_set2);
                String tts11 = context.getString(R.string.vr_tts_hint_voice_office_not_set);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.officeNotSetPrompts);
                str3 = StartUseView.usePromptFiles ? "" : tts11;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            case 21: {
                // name and address are passed through unchanged
                String tts21 = context.getString(R.string.vr_tts_hint_voice_routing_failed);
                promptPath = VrPrompts.getPromptPath(context, VrPrompts.routingFailedPrompts);
                str3 = StartUseView.usePromptFiles ? "" : tts21;
                if (!StartUseView.usePromptFiles) {
                    promptPath = "";
                }
                break;
            }

            default:
                promptPath = null;
                str1 = null;
                str2 = null;
                break;

        }
        return new HintInfo(str1, str2, str3, promptPath);
    }

    public static HintInfo buildDefaultTtsResult(Context context, int type) {
        return buildTtsResult(context, type, "", "");
    }

}
