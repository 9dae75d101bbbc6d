/*
 * Base for request bodies, holding an input_code value and leaving JSON building to subclasses.
 */
package com.tortafen.ads.api2;

public abstract class ApiRequest {

	protected String inputCode = "";
	
	public void setInputCode(String code){
		this.inputCode = code;
	}
	
	public boolean hasInputCode(){
		return inputCode != null && inputCode.length() > 0;		
	}
	
	/**
	 * Represents request to json string
	 */
	public abstract String toJson();
}
