/*
 * Builds the JSON request body for account registration and password services. The constructor
 * stores a service id and positional parameters; getJSONResult writes {"input_code": passCode,
 * "input_datas": [...]} and picks, by service id, which helper writes the one object inside
 * input_datas. Each helper reads mParameter by index, so callers must pass values in the order
 * that helper reads them.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

/*
		 												Parameter String[]
		 		Create Phone Num CreatePhoneAccwebpost.addNameValuePair("sourceid","username" ,"phonenum" ,"password" ,"birthday" ,"sex" ,"email" ,"did");
		 		Create Local PlayCreateLocalPlayAccountwebpost.addNameValuePair("username" , "fb_name" , "birthday" , "sex" , "email" , "openid");
		 		CheckRegisterCaptchaCheckRegisterCaptchawebpost.addNameValuePair("account" , "captcha");
		 		SendRegisterCaptcha  SendRegisterCaptchawebpost.addNameValuePair("account" );
		 		CheckAllregisterstatus  CheckAllregisterstatuswebpost.addNameValuePair( "account");
		 		Register Phone Number  RegisterPhoneNumberwebpost.addNameValuePair( "account");
		 		forget password forgetPasswordwebpost.addNameValuePair( "account");
		 		Check forget password confirmForgetPasswrodConfirmCaptch.addNameValuePair( "account" , "captcha");
		 		change new Password changePasswordchangeNew.addNameValuePair( "account" , "captcha" , "password");
 * */

public class RegisterNaviKingInfo extends WebPostImpl{
	
	/**
	 * Service ids passed as SERVICE_ID; getJSONResult picks the input_datas layout from them.
	 */
	public static final int CREATE_PHONE_ACCOUNT = 0;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Positional arguments read by the helpers; the needed length depends on the service, from one
	 * entry for addCommonInputData to eight for addInputDataForCreatePhoneAccount.
	 */
	int mService;
	String[] mParameter;
	public static final int REGISTER_PHONE_NUMBER = 1;
	public static final int SEND_REGISTER_CPTCHA = 2;
	public static final int CHECK_REGISTER_CAPTCHA = 3;
	public static final int CHECK_ALL_REGISTER_STATUS = 4;
	public static final int REGISTER_FB_ACCOUNT = 5;
	public static final int FORGET_PASSWORD = 6;
	public static final int COMFIRM_FORGET_PASSWORD = 7;
	public static final int CHANGE_NEW_PW = 8;
	public static final int GET_LK_USER_DATA = 9;
	
	
	/**
	 * PASS_CODE becomes input_code of the request; PARAMETERS is stored as given, not copied here.
	 */
	public RegisterNaviKingInfo(String PASS_CODE, int SERVICE_ID, String[] PARAMETERS)
	{
		mPassCode = PASS_CODE;
		mService = SERVICE_ID; 
		mParameter = PARAMETERS;
	}
	
	@Override
	public String getJSONResult()
	{
		// Stays null only if a JSONException reaches the outer catch; the helpers catch their own.
		String result = null;
		try{
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value(mPassCode);
			jsonText.key("input_datas");
			// Each matched service appends one object to this array; GET_LK_USER_DATA and any
			// unlisted id leave it empty, giving "input_datas":[].
			jsonText.array();
			
			if(mService == CREATE_PHONE_ACCOUNT)
			{
				addInputDataForCreatePhoneAccount(jsonText);
			}
			else if(mService == CHECK_REGISTER_CAPTCHA)
			{
				addInputDataForCheckRegisterCaptcha(jsonText);
			}
			else if((mService == CHECK_ALL_REGISTER_STATUS) 
					|| (mService == REGISTER_PHONE_NUMBER)
					|| (mService == SEND_REGISTER_CPTCHA)
					|| (mService == FORGET_PASSWORD))
			{
				// These four services send only the account, taken from mParameter[0].
				addCommonInputData(jsonText);
			}
			else if(mService == REGISTER_FB_ACCOUNT)
			{
				addInputDataForCreateLocalPlayAccount(jsonText);
			}
			else if(mService == GET_LK_USER_DATA)
			{
				// no input data is sent for this service
			}
			else if(mService == COMFIRM_FORGET_PASSWORD)
			{
				addInputDataForCheckForgetPasswordCaptcha(jsonText);
			}
			else if(mService == CHANGE_NEW_PW)
			{
				addInputDataForChangeNewPassword(jsonText);
			}
			
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void addCommonInputData(JSONStringer jsonText)
	{
		try{
			jsonText.object();
			jsonText.key("account");
			jsonText.value(mParameter[0]);
			jsonText.endObject();	
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects at least eight entries in the order sourceid, username, phonenum, password,
	 * birthday, sex, email, did; a shorter array throws ArrayIndexOutOfBoundsException, which the
	 * JSONException catch does not handle.
	 */
	public void addInputDataForCreatePhoneAccount(JSONStringer jsonText)
	{
		try{
			jsonText.object();
			jsonText.key("sourceid");
			jsonText.value(mParameter[0]);
			jsonText.key("username");
			jsonText.value(mParameter[1]);
			jsonText.key("phonenum");
			jsonText.value(mParameter[2]);
			jsonText.key("password");
			jsonText.value(mParameter[3]);
			jsonText.key("birthday");
			jsonText.value(mParameter[4]);
			jsonText.key("sex");
			jsonText.value(mParameter[5]);
			jsonText.key("email");
			jsonText.value(mParameter[6]);
			jsonText.key("did");
			jsonText.value(mParameter[7]);
			jsonText.endObject();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void addInputDataForCheckRegisterCaptcha(JSONStringer jsonText)
	{
		try{
			jsonText.object();
			jsonText.key("account");
			jsonText.value(mParameter[0]);
			jsonText.key("captcha");
			jsonText.value(mParameter[1]);
			jsonText.endObject();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The appid key is filled from the APP_ID constant, not from mParameter, so only indices 0 to
	 * 5 are read.
	 */
	public void addInputDataForCreateLocalPlayAccount(JSONStringer jsonText)
	{
		try{
			jsonText.object();
			jsonText.key("username");
			jsonText.value(mParameter[0]);  //use FB name
			jsonText.key("fb_name");
			jsonText.value(mParameter[1]);
			jsonText.key("birthday");
			jsonText.value(mParameter[2]);
			jsonText.key("sex");
			jsonText.value(mParameter[3]);
			jsonText.key("email");
			jsonText.value(mParameter[4]);
			jsonText.key("openid");
			jsonText.value(mParameter[5]);
			jsonText.key("appid");
			jsonText.value(APP_ID);
			jsonText.endObject();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same layout as addInputDataForCheckRegisterCaptcha: account in slot 0, captcha in slot 1.
	 */
	public void addInputDataForCheckForgetPasswordCaptcha(JSONStringer jsonText)
	{
		try{
			jsonText.object();
			jsonText.key("account");
			jsonText.value(mParameter[0]);
			jsonText.key("captcha");
			jsonText.value(mParameter[1]);
			jsonText.endObject();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: parameters {a, c, p} produce {"account":a,"captcha":c,"password":p} inside
	 * input_datas.
	 */
	public void addInputDataForChangeNewPassword(JSONStringer jsonText)
	{
		try{
			jsonText.object();
			jsonText.key("account");
			jsonText.value(mParameter[0]);
			jsonText.key("captcha");
			jsonText.value(mParameter[1]);
			jsonText.key("password");
			jsonText.value(mParameter[2]);
			jsonText.endObject();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}	
}
