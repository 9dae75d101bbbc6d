/*
 * Builds the JSON body for account requests: toJson wraps an input_code and an input_datas array,
 * and the integer type picks which writer fills that array from args or addresses. Each writer
 * appends one object read from fixed positions of args, so callers must size the array to match
 * the type. Type 10 skips the envelope and returns args[0] as the whole body. Types with no
 * writer, such as 9, 11, 13 and 14, send an empty array.
 */
package com.tortafen.request;

import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.utility.DebugHelper;

import org.json.JSONException;
import org.json.JSONStringer;

public class AccountRequest extends BaseRequest {
	int type;
	/**
	 * Positional values for the args-based writers; null when the address constructor is used.
	 */
	String[] args;
	/**
	 * Used only by type 12: index 0 is written as Home and index 1 as Company.
	 */
	HomeShortcutInfo[] addresses;
	
	public AccountRequest(String inputCode, int type, String[] args) {
		this.inputCode = inputCode;
		this.type = type;
		this.args = args;
		this.addresses = null;
	}
	
	public AccountRequest(String inputCode, int type, HomeShortcutInfo[] addresses) {
		this.inputCode = inputCode;
		this.type = type;
		this.args = null;
		this.addresses = addresses;
	}
	
	@Override
	public String toJson() {
		String json = null;
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			{
				stringer.key("input_code");
				stringer.value(inputCode);
				
				stringer.key("input_datas");
				stringer.array();
				{
					// Types 1, 2, 4 and 6 share the one-key account object, and an unmatched type
					// leaves the array empty.
					if(type == 0) {
						writeSignup(stringer);
					} else if(type == 3) {
						writeCaptchaLogin(stringer);
					} else if(type == 4 ||
							type == 1 ||
							type == 2 ||
							type == 6) {
						writeAccount(stringer);
					} else if(type == 5) {
						writeSocial(stringer);						
					} else if(type == 9 || 
							type == 11 || 
							type == 13 || 
							type == 14) {
						// these types send an empty data array
					} else if(type == 7) {
						writeAccountCaptcha(stringer);
					} else if(type == 8) {
						writeAccountPassword(stringer);
					} else if(type == 10) {
						// the caller supplies the complete request body
						if(args != null) {
							// Returning here leaves the stringer unfinished and unused. With null
							// args the code falls through and sends an empty array instead.
							return args[0];
						}
					} else if(type == 12) {
						writeAddress(stringer);
					}
				}
				stringer.endArray();
			}
			stringer.endObject();
			
			json = stringer.toString();
			DebugHelper.logDebug("RegisterNaviKingInfo", inputCode);
			
		} catch(JSONException ex) {
			// On a JSON error json is still null, so callers get null rather than partial text.
			ex.printStackTrace();
		}
		return json;
	}
	
	public void writeAccount(JSONStringer stringer) {
		try {
			stringer.object();
			{
				stringer.key("account");
				stringer.value(args[0]);
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Needs eight args, in the order sourceid, username, phonenum, password, birthday, sex, email,
	 * did. A shorter array throws ArrayIndexOutOfBoundsException, which the JSONException handler
	 * does not catch.
	 */
	public void writeSignup(JSONStringer stringer) {
		try {
			stringer.object();
			{				
				stringer.key("sourceid");
				stringer.value(args[0]);
				
				stringer.key("username");
				stringer.value(args[1]);
				
				stringer.key("phonenum");
				stringer.value(args[2]);
				
				stringer.key("password");
				stringer.value(args[3]);

				stringer.key("birthday");
				stringer.value(args[4]);
				
				stringer.key("sex");
				stringer.value(args[5]);
				
				stringer.key("email");
				stringer.value(args[6]);
				
				stringer.key("did");
				stringer.value(args[7]);
				
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes the same account-and-captcha object as writeAccountCaptcha; type 3 routes here and
	 * type 7 routes there.
	 */
	public void writeCaptchaLogin(JSONStringer stringer) {
		try {
			stringer.object();
			{
				stringer.key("account");
				stringer.value(args[0]);
				
				stringer.key("captcha");
				stringer.value(args[1]);			
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Needs seven args: username, fb_name, birthday, sex, email, openid, appid.
	 */
	public void writeSocial(JSONStringer stringer) {
		try {
			stringer.object();
			{
				stringer.key("username");
				stringer.value(args[0]);
				
				stringer.key("fb_name");
				stringer.value(args[1]);
				
				stringer.key("birthday");
				stringer.value(args[2]);

				stringer.key("sex");
				stringer.value(args[3]);
				
				stringer.key("email");
				stringer.value(args[4]);
				
				stringer.key("openid");
				stringer.value(args[5]);
				
				stringer.key("appid");
				stringer.value(args[6]);				
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	public void writeAccountCaptcha(JSONStringer stringer) {
		try {
			stringer.object();
			{
				stringer.key("account");
				stringer.value(args[0]);

				stringer.key("captcha");
				stringer.value(args[1]);			
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Extends the account-and-captcha object with args[2] as password, so three args are required.
	 */
	public void writeAccountPassword(JSONStringer stringer) {
		try {
			stringer.object();
			{
				stringer.key("account");
				stringer.value(args[0]);

				stringer.key("captcha");
				stringer.value(args[1]);	
				
				stringer.key("password");
				stringer.value(args[2]);	
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Produces {"Address":{"Home":...,"Company":...}}, the shape AddressHelper.buildAddressJson
	 * returns and saveAddresses reads back. writeAddressEntry may rewrite the region of each
	 * entry.
	 */
	public void writeAddress(JSONStringer stringer) {
		try {
			stringer.object();
			{
				stringer.key("Address");
				stringer.object();
				{
					stringer.key("Home");
					AddressHelper.writeAddressEntry(stringer, addresses[0], 1);
					
					stringer.key("Company");
					AddressHelper.writeAddressEntry(stringer, addresses[1], 0);
					
				}
				stringer.endObject();
				
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
}
