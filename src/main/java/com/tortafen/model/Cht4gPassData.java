/*
 * Holds the fields of one XML response, each pulled by tag name through
 * Cht4GPassAgent.MyXmlParser.findTag, and reports whether the result tag read "success".
 */
package com.tortafen.model;

import com.tortafen.utility.Cht4GPassAgent;

public class Cht4gPassData {
	
	public String mResult;
	public String mNop;
	public String mSubType;
	public String mSubNo;
	public String mSac;
	public String mTransId;
	public String mRate;
	public String mMac;
	public String mLang;
	
	public static Cht4gPassData createByXmlResponse(String response) {
		Cht4gPassData passData = new Cht4gPassData();
		passData.mResult = Cht4GPassAgent.MyXmlParser.findTag(response, "result");
		passData.mNop = Cht4GPassAgent.MyXmlParser.findTag(response, "nop");
		passData.mSubType = Cht4GPassAgent.MyXmlParser.findTag(response, "subType");
		passData.mSubNo = Cht4GPassAgent.MyXmlParser.findTag(response, "subNo");
		passData.mSac = Cht4GPassAgent.MyXmlParser.findTag(response, "sac");
		passData.mTransId = Cht4GPassAgent.MyXmlParser.findTag(response, "transId");
		passData.mRate = Cht4GPassAgent.MyXmlParser.findTag(response, "rate");
		passData.mMac = Cht4GPassAgent.MyXmlParser.findTag(response, "mac");
		passData.mLang = Cht4GPassAgent.MyXmlParser.findTag(response, "lang");
		return passData;
	}
	
	public boolean isSuccess() {
		// The match is exact and case-sensitive; a null result is not a success.
		return mResult != null && mResult.equals("success");
	}

}
