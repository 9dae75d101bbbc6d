/*
 * Base for requests, holding an input code (empty by default) and a validity flag; subclasses
 * serialize themselves through toJsonString.
 */
package com.tortafen.api.data;

public abstract class BaseRequest {
	protected String inputCode = "";
	protected boolean valid = false;
	
	public void setInputCode(String inputCode) {
		this.inputCode = inputCode;
	}
	
	public boolean isValid(){
		return valid;
	}
	
	public abstract String toJsonString();
}
