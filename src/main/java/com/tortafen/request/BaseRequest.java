package com.tortafen.request;

/**
 * Subclasses write inputCode as "input_code" next to their own "input_datas" array in toJson.
 */
public abstract class BaseRequest {

	protected String inputCode = ""; //服務的Group Code

	/**
	 * <b>setInputCode</b> 
	 * <p>設定 service group code</p>
	 * @param inputCode
	 */
	public void setInputCode(String inputCode) {
		this.inputCode = inputCode;
	}
	
	/**
	 * <b>hasInputCode</b> </br>是否已有 service group code
	 * @return
	 */
	public boolean hasInputCode() {
		// A null code and an empty string both count as having no group code.
		return (inputCode != null && inputCode.length() > 0);
	}
	
	/**
	 * <b>getInputCode</b> </br>
	 * 取得 service group code
	 * @return
	 */
	public String getInputCode() {
		return inputCode;
	}
	
	public abstract String toJson();
}
