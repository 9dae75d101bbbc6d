/*
 * Static helpers that choose a hint line and a spoken message for each voice-recognition situation
 * and hand them, with a numeric code, to PlayerManager's shared instance. Hints come from string
 * resources, from the first entry of a VoiceResources word array, or from the caller. Messages
 * come from VrPrompts. Each prompt has its own code, except 3, which showUiPrompt and
 * showClose2Prompt share, and 16, which showReplaceDestPrompt2 and showList1Prompt share. The
 * intro path reads the shared VoiceResources.forceReinputPrompt flag and may clear it.
 */
package com.tortafen.vr;

import android.app.Activity;
import android.content.Context;

import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrPrompts;
import com.tortafen.n5.ui.vr.HintInfo;
import com.tortafen.naviking.std.R;

public class VoicePrompts {
	public static void showDefaultPrompt(Context mContext){
		String hintText = "";
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.DEFAULT_PROMPT);
		PlayerManager.getInstance(mContext).play(
				14, hintText, messageText);
	}
	
	public static void showHomePrompt(Context mContext){
		String hintText = mContext.getString(R.string.vr_navigation_to_home);
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.NAVI_HOME_PROMPT);
		PlayerManager.getInstance(mContext).play(
				1, hintText, messageText);
	}
	
	public static void showOfficePrompt(Context mContext){
		String hintText = mContext.getString(R.string.vr_navigation_to_office);
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.NAVI_OFFICE_PROMPT);
		PlayerManager.getInstance(mContext).play(
				2, hintText, messageText);
	}
	
	/**
	 * Any exception is caught and dropped, including one from a null info. In that case nothing
	 * plays and the caller is not told.
	 */
	public static void showUiPrompt(Context mContext, HintInfo info){
		try{
			String hintText = info.getTitle();
			String messageText = info.getMessage();
			PlayerManager.getInstance(mContext).play(
					3, hintText, messageText);
		} catch(Exception e){
			e.toString();
		}
	}
	
	public static void showReplaceDestPrompt(Context mContext){
		String hintText = mContext.getString(R.string.vr_speak_replace_dest);
		// Takes the first replace-destination prompt straight from the array rather than through
		// getPrompt, so the array needs at least one entry.
		String messageText = VrPrompts.REPLACE_DEST_PROMPTS[0];
		PlayerManager.getInstance(mContext).play(
				9, hintText, messageText);
	}
	
	public static void showReplaceDestAltPrompt(Context mContext){
		String hintText = mContext.getString(R.string.vr_speak_replace_dest);
		// Same pattern as showReplaceDestPrompt, but uses the alternate prompt array and code 10.
		String messageText = VrPrompts.REPLACE_DEST_ALT_PROMPTS[0];
		PlayerManager.getInstance(mContext).play(
				10, hintText, messageText);
	}
	
	public static void showExtendPrompt(Context mContext){
		// The hint is the first extend command word, so an empty array throws
		// ArrayIndexOutOfBoundsException.
		String hintText = VoiceResources.naviExtendWords[0];
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.EXTEND_PROMPT);
		PlayerManager.getInstance(mContext).play(
				11, hintText, messageText);
	}
	
	public static void showReplacePrompt(Context mContext){
		String hintText = VoiceResources.naviReplaceWords[0];
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.REPLACE_PROMPT);
		PlayerManager.getInstance(mContext).play(
				13, hintText, messageText);
	}
	
	public static void showMidPointPrompt(Context mContext){
		String hintText = VoiceResources.naviMidPointWords[0];
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.MID_POINT_PROMPT);
		PlayerManager.getInstance(mContext).play(
				12, hintText, messageText);
	}

	public static void showClosePrompt(Context mContext){
		String hintText = "";
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.CLOSE_PROMPT);
		PlayerManager.getInstance(mContext).play(
				8, hintText, messageText);
	}
	
	public static void showConfirmPrompt(Context mContext, String hintText){
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.CONFIRM_PROMPT);
		// Confirm, deny and cancel go through the four-argument play with beep false, and take
		// their hint from the caller.
		PlayerManager.getInstance(mContext).play(
				7, hintText, messageText, false);
	}
	
	public static void showClose2Prompt(Context mContext){
		String hintText = mContext.getString(R.string.vr_btn_msg_close2);
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.CLOSE2_PROMPT);
		PlayerManager.getInstance(mContext).play(
				3, hintText, messageText);
	}
	
	public static void showDenyPrompt(Context mContext, String hintText){
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.DENY_PROMPT);
		PlayerManager.getInstance(mContext).play(
				4, hintText, messageText, false);
	}
	
	public static void showCancelPrompt(Context mContext, String hintText){
		String messageText = VrPrompts.getPrompt(mContext, VrPrompts.CANCEL_PROMPT);
		PlayerManager.getInstance(mContext).play(
				5, hintText, messageText, false);
	}

	public static void showIntroPrompt(Activity mContext, boolean fromSettings){
		// Beep mode applies only when getBeepSoundType returns 1; then the hint is empty and the
		// intro prompt plays.
		boolean useBeep = (VoiceResources.getBeepSoundType(mContext) == 1);
		String messageText = buildIntroText(mContext, useBeep, fromSettings);
		String hintText = buildHintText(mContext, useBeep, fromSettings);
		// Passes true and useBeep as the last two arguments. The other five-argument calls pass
		// false for both.
		PlayerManager.getInstance(mContext).play(
				0, hintText, messageText, true, useBeep);
	}
	
	/**
	 * Plays the caller's text as the hint with an empty message, using the same code and flags as
	 * showList1Prompt.
	 */
	public static void showReplaceDestPrompt2(Context mContext, String text){
		PlayerManager.getInstance(mContext).play(
				16, text, "", false, false);
	}
	/**
	 * Says the command phrase, then the screen opens the map (code 16).
	 */
	public static void showList1Prompt(Context mContext, String text){
		PlayerManager.getInstance(mContext).play(
				16, text, "", false, false);
	}

	/**
	 * The extend-route command: the same prompt and code as showExtendPrompt.
	 */
	public static void showCommandPrompt(Context mContext){
		showExtendPrompt(mContext);
	}

	/**
	 * Code 15, with the caller's text as the hint and an empty message.
	 */
	public static void showList2Prompt(Context mContext, String text){
		PlayerManager.getInstance(mContext).play(
				15, text, "", false, false);
	}
	
	/**
	 * Without beep, the reinput prompt plays unless fromSettings is true and forceReinputPrompt is
	 * clear, which gives the command prompt. forceReinputPrompt is cleared whenever the reinput
	 * prompt is chosen, so it affects one call; beep mode leaves it untouched.
	 */
	static String buildIntroText(Context mContext, boolean useBeep, boolean fromSettings){
		String result = null;
		if(!useBeep){
			// Example: with fromSettings true and the flag set, the reinput prompt is chosen and
			// the flag is cleared. A second identical call then falls through to the command
			// prompt.
			if(!fromSettings || VoiceResources.forceReinputPrompt){
				result = VrPrompts.getPrompt(mContext, VrPrompts.REINPUT_PROMPT);
				VoiceResources.forceReinputPrompt = false;
			}else{
				result = getDefaultText(mContext);
			}
		} else {
			// Beep mode ignores both fromSettings and the flag.
			result = VrPrompts.getPrompt(mContext, VrPrompts.INTRO_PROMPT);
		}
		return result;
	}
	
	/**
	 * Empty in beep mode; otherwise "please reinput" unless fromSettings, so fromSettings with
	 * forceReinputPrompt set pairs the speak-command hint with the reinput message.
	 */
	static String buildHintText(Context mContext, boolean useBeep, boolean fromSettings){
		String result = "";
		if(!useBeep){
			if(!fromSettings){
				result = mContext.getString(R.string.vr_please_reinput);
			} else {
				result = mContext.getString(R.string.vr_speak_command);
			}
		}

		return result;
	}
	
	/**
	 * Used by buildIntroText when the command prompt is chosen.
	 */
	static String getDefaultText(Context mContext){
		return VrPrompts.getPrompt(mContext, VrPrompts.COMMAND_PROMPT);
	}
}
