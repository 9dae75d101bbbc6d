/*
 * Maps numeric command codes to word arrays and checks whether recognized speech matches the words
 * for one given code. The constructor loads VoiceResources before filling the map, so the arrays
 * it stores are the ones that load produced. checkCommand returns the code it was given on a
 * match, or -1 otherwise.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.voice.VoiceResources;

import java.util.HashMap;

public class VoiceCommandMap {
	
	/**
	 * The keys are 51 to 63, 66, 67, 70, 80 and 81. Any other code has no entry.
	 */
	HashMap<Integer, String[]> commandWords = new HashMap<Integer, String[]>();

	public VoiceCommandMap(Context mContext){
		//先初始化 語音資源
		VoiceResources.loadResources(mContext.getResources());

		//命令對應
		commandWords.put(51, VoiceResources.homeWords);
		commandWords.put(52, VoiceResources.closeWords);
		commandWords.put(53, VoiceResources.naviHomeWords);
		commandWords.put(54, VoiceResources.helpWords);
		commandWords.put(55, VoiceResources.backToNaviWords);
		commandWords.put(56, VoiceResources.confirmWords);
		commandWords.put(57, VoiceResources.denyWords);
		commandWords.put(58, VoiceResources.jokeWords);
		commandWords.put(59, VoiceResources.list1Words);
		commandWords.put(60, VoiceResources.list2Words);
		commandWords.put(61, VoiceResources.list3Words);
		commandWords.put(62, VoiceResources.goNextWords);
		commandWords.put(63, VoiceResources.reinputWords);
		commandWords.put(80, VoiceResources.naviExtendWords);
		commandWords.put(81, VoiceResources.naviReplaceOnlyWords);
		commandWords.put(66, VoiceResources.naviReplaceWords);
		commandWords.put(67, VoiceResources.naviMidPointWords);
		commandWords.put(70, VoiceResources.naviCompanyWords);
		
	};
	
	
	/**
	 * 取得命令字串陣列
	 * @param command
	 * @return
	 */
	private String[] getWords(int command){
		return commandWords.get(command);
	}
	
	/**
	 * 比對 語音文字與對應命令字串陣列是否一致，一致回傳是否找到的字，反之回傳null
	 * @param cmdWords
	 * @param compareText
	 * @return
	 */
	private String matchWord(String[] cmdWords, String compareText, int command) {
		if (cmdWords == null) return null; //無此命令字,直接回失敗
		// Each word is used as a regular expression that must match the whole text. For example, a
		// word "go.*" matches "go home" but "go" does not. A null compareText throws
		// NullPointerException here.
		for (String w : cmdWords) if (compareText.matches(w)) return w;
		return null;
	}
	

	/**
	 * 檢查語音命令
	 * @param speechOutput
	 * @param command
	 * @return
	 */
	public int checkCommand(String speechOutput, int command){
		// An unmapped code gives null words, so it returns -1 just like speech that does not
		// match.
		if(matchWord(getWords(command), speechOutput, command) == null)
			return -1;
		
		return command;
	}
}
