/*
 * Builds grammar text from the VoiceResources word arrays when the object is constructed and keeps
 * it for getGrammar. Each GrammarRule wraps one GrammarWords that pairs a rule name with one word
 * array. GrammarBuilder combines all the rules under the name "naviking", and its toString gives
 * the text. Nothing here loads VoiceResources, so the arrays are read as they stand at the time of
 * the call.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.voice.VoiceResources;
import com.tortafen.utility.DebugLog;
import com.tortafen.vr.grammar.GrammarBuilder;
import com.tortafen.vr.grammar.GrammarRule;
import com.tortafen.vr.grammar.GrammarWords;

public class VoiceGrammarBuilder {
	
	/**
	 * Replaced by each buildGrammar call, so getGrammar returns the text from the latest build.
	 */
	String grammar;
	public VoiceGrammarBuilder(Context mContext){
		buildGrammar(mContext);
	}
	
	public void buildGrammar(Context mContext){
		GrammarRule rule_home = new GrammarRule(new GrammarWords("vrHome",VoiceResources.homeWords));
		GrammarRule rule_close = new GrammarRule(new GrammarWords("vrClose",VoiceResources.closeWords));
		GrammarRule rule_naviHome = new GrammarRule(new GrammarWords("vrNaviHome",VoiceResources.naviHomeWords));
		GrammarRule rule_help = new GrammarRule(new GrammarWords("vrHelp",VoiceResources.helpWords));
		GrammarRule rule_backToNavi = new GrammarRule(new GrammarWords("vrBackToNavi",VoiceResources.backToNaviWords));
		GrammarRule rule_confrim = new GrammarRule(new GrammarWords("vrConfirm",VoiceResources.confirmWords));
		GrammarRule rule_deny = new GrammarRule(new GrammarWords("vrDeny",VoiceResources.denyWords));
		// The cancel rule takes jokeWords, the same array that VoiceCommandMap maps to code 58.
		GrammarRule rule_cancel = new GrammarRule(new GrammarWords("vrCancel",VoiceResources.jokeWords));
		GrammarRule rule_list1 = new GrammarRule(new GrammarWords("vrList1",VoiceResources.list1Words));
		GrammarRule rule_list2 = new GrammarRule(new GrammarWords("vrList2",VoiceResources.list2Words));
		GrammarRule rule_list3 = new GrammarRule(new GrammarWords("vrList3",VoiceResources.list3Words));
		GrammarRule rule_goNext = new GrammarRule(new GrammarWords("vrGoNext",VoiceResources.goNextWords));
		GrammarRule rule_reInput = new GrammarRule(new GrammarWords("vrReInput",VoiceResources.reinputWords));
		// The company command words are filed under the rule name vrNaviOffice.
		GrammarRule rule_naviCompany = new GrammarRule(new GrammarWords("vrNaviOffice",VoiceResources.naviCompanyWords));
		GrammarRule rule_naviExtend = new GrammarRule(new GrammarWords("vrNaviExtend",VoiceResources.naviExtendWords));
		GrammarRule rule_naviReplace = new GrammarRule(new GrammarWords("vrNaviReplace",VoiceResources.naviReplaceWords));
		GrammarRule rule_naviReplaceOnly = 
				new GrammarRule(new GrammarWords("vrNaviReplaceOnly",VoiceResources.naviReplaceOnlyWords));
		GrammarRule rule_naviMidPoint = new GrammarRule(new GrammarWords("vrNaviMidPoint",VoiceResources.naviMidPointWords));
		
		// Eighteen rules are passed by position, followed by two null arguments.
		GrammarBuilder gBuilder = new GrammarBuilder(
			"naviking",
			rule_home,
			rule_close,
			rule_naviHome,
			rule_help,
			rule_backToNavi,
			rule_confrim,
			rule_deny,
			rule_cancel,
			rule_list1,
			rule_list2,
			rule_list3,
			rule_goNext,
			rule_reInput,
			rule_naviCompany,
			rule_naviExtend,
			rule_naviReplace,
			rule_naviReplaceOnly,
			rule_naviMidPoint,
			null,
			null
		);
		// toString is called twice: once for the log line and once for the stored grammar.
		DebugLog.logDebug("LocalAsrHelper", "JsgfText:" + gBuilder.toString());
		grammar = gBuilder.toString();
	}
	
	
	public String getGrammar(){
		return grammar;
	}
}
