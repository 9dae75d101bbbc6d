/*
 * Assembles the version-update check request. The static create gathers the device model, id, IP,
 * network codes, app version, build date and voice resource status from device and app helpers,
 * applies DebugHelper overrides, and passes the values to the constructor. toJson then emits one
 * of two shapes: type 3 sends only OSType and VR_Ver, and every other type sends the test flag, OS
 * type and CP-info flag plus a nested NaviKingUpdate object with the device and version fields.
 * setTestVersion must be called before toJson for IsTestVersion to be true.
 */
package com.tortafen.request;

import android.content.Context;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.voice.VoiceResources;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 
 * <b>UpdateRequest</b> <p>版本更新檢查的Request</p>
 *
 */
public class UpdateRequest extends BaseRequest{
	
	/**
	 * The constructor sets this to 1 again, so it is always 1.
	 */
	int osType = 1;
	String mobile = "", hardwareId="", ip = "",
			mcc = "", mnc = "", msin = "", programVersion = "",
			mapVersion = "", busVersion = "",routingVersion="",vrVersion="",
			spoiVersion = "", checkNewCpInfo = ""; 
	int spoiNew = 0;
	private Context context;
	private int type;
	/**
	 * testVersion starts as false and changes only through setTestVersion.
	 */
	boolean testVersion = false, manualUpdate;
	
	
	public UpdateRequest(Context context, int type, String inputCode,   
			String mobile, String hardwareId, String ip, String mcc, String mnc, 
			String msin, String naviProgramVersion, String naviMapVersion, 
			String busVersion, String routingVersion,String vrVersion,
			String spoiVersion, String checkNewCpInfo,
			int spoiNew, boolean manualUpdate) {
		this.context = context;
		this.type = type;		
		this.inputCode = inputCode;
		
		this.osType = 1;
		this.mobile = mobile;
		this.hardwareId = hardwareId;
		this.ip = ip;
		this.mcc = mcc;
		this.mnc = mnc;
		this.msin = msin;
		
		this.programVersion = naviProgramVersion;
		this.mapVersion = naviMapVersion;
		this.busVersion = busVersion;
		this.routingVersion = routingVersion;
		this.vrVersion = vrVersion;
		this.spoiVersion = spoiVersion;
		this.checkNewCpInfo = checkNewCpInfo;
		this.spoiNew = spoiNew;
		this.manualUpdate = manualUpdate;
	}

	@Override
	public String toJson() {
		
		// Type 3 builds a short body that carries only OSType and VR_Ver.
		if (type == 3) {
			
			try {
				JSONStringer js = new JSONStringer();
				
				js.object().key("input_code").value(inputCode);
				
				js.key("input_datas").array();
				js.object();
				js.key("OSType").value(osType);
				js.key("VR_Ver").value(vrVersion);
				js.endObject();
				js.endArray();
				
				js.endObject();
				
				return js.toString();
						
			} catch(JSONException ex) {
				ex.printStackTrace();
			}
			
		}else {
			// Every type other than 3 builds the full body, with a NaviKingUpdate array holding
			// one device object.
			try {
				JSONStringer js = new JSONStringer();
				
				js.object().key("input_code").value(inputCode);
				
				js.key("input_datas").array();
				js.object();
				js.key("IsTestVersion").value(testVersion);
				js.key("OSType").value(osType);
				js.key("CheckNewCPInfo").value(checkNewCpInfo);
				
				js.key("NaviKingUpdate").array();
				js.object();
				
				js.key("OS_Type").value(osType);
				js.key("Mobile").value(mobile);
				js.key("HardwareID").value(hardwareId);
				js.key("IP").value(ip);
				js.key("MCC").value(mcc);
				js.key("MNC").value(mnc);
				js.key("MSIN").value(msin);
				js.key("ProgramVersion").value(programVersion);
				
				js.key("MapVersion").value(mapVersion);
				js.key("BusVersion").value(busVersion);
				js.key("RoutingVersion").value(routingVersion);
				
				// In the full shape, VR_Ver is included only when AppUtils.isValidString accepts
				// vrVersion. The type 3 shape writes it without this check.
				if(AppUtils.isValidString(vrVersion)){
					
					js.key("VR_Ver").value(vrVersion);
				}
				js.key("SPOI_Ver").value(spoiVersion);
				js.key("SPOI_New").value(spoiNew);
				
				js.key("ManualUpdate").value(manualUpdate);
				
				js.endObject();
				js.endArray();
				
				js.endObject();
				
				js.endArray();
				
				js.endObject();
				
				
				return js.toString();
						
			} catch(JSONException ex) {
				ex.printStackTrace();
			}
		}
		// Reached only when a JSONException was caught in either branch.
		return null;
	}
	
	/**
	 * Collects each field from DeviceUtils, AppUtils and VoiceResources. The numeric network codes
	 * and MSIN are turned into text with String.valueOf.
	 */
	public static UpdateRequest create(Context context, int type, String inputCode, String checkNewCpInfo,
			boolean isManual) {
		String mobile = DeviceUtils.getDeviceModel(); 
		String hardwareId = DeviceUtils.getDeviceId3(context);
		String ip = DeviceUtils.getIpAddress();
		String mcc = String.valueOf(DeviceUtils.getMobileCountryCode(context));
		String mnc = String.valueOf(DeviceUtils.getMobileNetworkCode(context));
		String msin = String.valueOf(DeviceUtils.getMsin(context));
		
		String version = DeviceUtils.AppInfo.getVersionName(context);
		
		// When the DebugHelper flags are set, they replace the real program and map versions with
		// the fixed strings below.
		if(DebugHelper.useTestProgramVersion) {
			
			version = "2.5.1.554";
		}
		
		String mapVersion = AppUtils.getBuildDate(context);
		if(DebugHelper.useTestMapVersion) {
			
			mapVersion = "20151212";
		}
		// The result of this call is not used here.
		VoiceHelper.isVoiceRestoreNeeded(context);
		
		// This factory always sends bus and routing versions as "0", the SPOI version as an empty
		// string and SPOI_New as 0.
		String BusVersion = "0";
		
		String RoutingVersion = "0";
		
		// Checked after useTestMapVersion, so when both flags are set this value is the one used.
		if(DebugHelper.useOldMapVersion) mapVersion = "20000101";
		
		String vrVersion = VoiceResources.getFileStatus(context);
		
		String SPOIVersion = "";
		int SPOI_New = 0;
		
		return new UpdateRequest(context, type, inputCode, mobile, hardwareId, ip, mcc, mnc, msin, 
				version, mapVersion, BusVersion, RoutingVersion, vrVersion, SPOIVersion, checkNewCpInfo, 
				SPOI_New, isManual);
	}

	public void setTestVersion(boolean testVersion) {
		
		this.testVersion = testVersion;
	}
	
}
