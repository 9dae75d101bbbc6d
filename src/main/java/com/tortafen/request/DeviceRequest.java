/*
 * Builds device-related requests whose single input_datas object depends on an integer mode.
 * toJson opens the envelope, picks one write method by mode, and that method appends one object
 * read from the positional values array. Modes 0, 4, 5 and 6 send a device id, 1 sends login
 * fields, 2 sends IP and device id, 3 sends phone and device id, 7 sends hardware id and version,
 * and 8 and 9 send the hardware id. Any other mode leaves input_datas empty.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeviceRequest extends BaseRequest {

	/**
	 * Positional arguments, and the mode decides how many are read (one or two). A shorter array
	 * throws ArrayIndexOutOfBoundsException, which the JSONException handlers do not catch.
	 */
	String[] values;
	int mode;

	public DeviceRequest(String inputCode,int mode, String[] values) {
		
		this.inputCode = inputCode;
		this.mode = mode;
		this.values = values;
	}
	
	@Override
	public String toJson() {

		String json = null;

		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code");
			js.value(inputCode);

			js.key("input_datas");
			js.array();

			// For example, mode 2 with values {"a","b"} writes {"str_IP":"a","str_DeviceID":"b"}.
			if (mode == 0 || mode == 4 || mode == 5 || mode == 6) {
				
				writeDeviceId(js);
				
			}else if (mode == 1) {
				
				writeLogin(js);
				
			}else if (mode == 2) {
				writeIpDeviceId(js);
				
			}else if (mode == 3) {
				writePhoneDeviceId(js);
			}
			else if (mode == 8 || mode == 9) {
				writeHardwareId(js);
			}
			else if (mode == 7) {
				writeHardwareVersion(js);
			}
			js.endArray();

			js.endObject();

			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	
	/**
	 * Each writer appends one object and must be called while the stringer is inside the
	 * input_datas array.
	 */
	public void writeDeviceId(JSONStringer js){
		try {
			js.object();
			js.key("str_DeviceID");
			js.value(values[0]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void writeLogin(JSONStringer js){
		
		try {
			js.object();
			js.key("Username");
			js.value(values[0]);
			js.key("Password");
			js.value(values[1]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void writeIpDeviceId(JSONStringer js){
		try {
			js.object();
			js.key("str_IP");
			js.value(values[0]);
			js.key("str_DeviceID");
			js.value(values[1]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The int_PhoneID key receives values[0] as a string, not as a number.
	 */
	public void writePhoneDeviceId(JSONStringer js){
		try {
			js.object();
			js.key("int_PhoneID");
			js.value(values[0]);
			js.key("str_DeviceID");
			js.value(values[1]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void writeHardwareId(JSONStringer js){
		
		try {
			js.object();
			js.key("HardwareID");
			js.value(values[0]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the same HardwareID key as writeHardwareId, plus Version from values[1].
	 */
	public void writeHardwareVersion(JSONStringer js){
		
		try {
			js.object();
			js.key("HardwareID");
			js.value(values[0]);
			js.key("Version");
			js.value(values[1]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
