package com.tortafen.model.json;

/**
 * Body of a request to the old JSON gateway: {"input_code":pass code,"input_datas":[...]}.
 * Subclasses write their own input_datas in getJSONResult.
 */
public abstract class WebPostImpl {

	protected String mPassCode = "";

	/**
	 * A null or empty code counts as none, so the gateway fetches one before sending.
	 */
	public boolean hasPassCode() {
		return mPassCode != null && mPassCode.length() > 0;
	}

	public void setPassCode(String passCode) {
		mPassCode = passCode;
	}

	public abstract String getJSONResult();
}
