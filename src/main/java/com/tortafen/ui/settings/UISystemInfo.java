/*
 * Shows a settings screen listing the software, map, bus database, routing-rule and VR data
 * versions, plus descriptive text, in one text view. init wires the navigation buttons once.
 * onEnter rebuilds the whole text each time the screen appears, reading versions from the native
 * engines and from files under the data path. The back key reuses the cancel button's listener, so
 * both lead to the settings main screen.
 */
package com.tortafen.ui.settings;

import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.io.File;

public class UISystemInfo extends UIControl {

	/**
	 * Rebuilt from scratch on every onEnter; because it is static, all instances share the last
	 * built text.
	 */
	private static StringBuilder sb = null;
	private TextView tvProviderInfo;
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
		tvProviderInfo = (TextView) view.findViewById(R.id.system_info_provider);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickView) {
				SceneManager.setUIView(R.layout.setting_main);
			}
		});

		// The debug list can be reached only when debug mode is open at init time; otherwise the
		// image has no click action.
		if (DebugHelper.checkOpen()) {
			ImageView img = (ImageView)view.findViewById(R.id.ImageView01);
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SceneManager.setUIView(R.layout.debug_list);
				}
			});
		}
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Every version string starts empty so that, if any lookup in the try block throws, the
		// later lines still print with blank values instead of the screen failing.
		String mapVer = "";
		String busVer = "";
		String vrVer = "";
		String routingVer = "";
		String strVersion = "";
		String newLine = "\n";
		sb = new StringBuilder();
		try {
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
			String swVer = pinfo.versionName; 
			mapVer = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
			
			if (DebugHelper.checkOpen()) {
				Toast.makeText(activity, "DataPath:" + DataDirectoryHelper.GetNaviKingDataPath(), Toast.LENGTH_LONG).show();
				Toast.makeText(activity, "MapVersion:" + mapVer, Toast.LENGTH_LONG).show();
				Toast.makeText(activity, "FileExist:" + new File(DataDirectoryHelper.GetNaviKingDataPath()).exists(), Toast.LENGTH_LONG).show();
			}
			
			byte [] getVersion = BusNtvEngine.GetDataBaseVersion(DataDirectoryHelper.GetNaviKingDataPath()+ "BUS.BIN");
			busVer =""+getVersion[0]+"."+getVersion[1]+"."+getVersion[2]+"."+getVersion[3];
			
			routingVer = RouteNtvEngine.GetVersionInfoInText(DataDirectoryHelper.GetNaviKingDataPath()+"routing_rule_ver.txt");
			// The label is added only to a non-empty result, so a missing routing version yields
			// an empty line rather than a bare label.
			if( routingVer.length() > 0)
			{
				routingVer = activity.getResources().getString(R.string.system_info_routing_ver) + routingVer;
			}
			strVersion = (activity.getResources().getString(R.string.system_info_sw_ver)) + swVer;
			// The auth manager's version name is appended in parentheses only when CheckVersion(0)
			// fails and the device is not a PND device.
			if (!AuthManager.CheckVersion(0) && !DeviceHelper.IsPNDDevice(activity)) {
				strVersion += " (" + AuthManager.GetVersionName() + ")";
			}
			vrVer = getVoiceVersion();
		} catch (Exception e) {			
			e.printStackTrace();
		}

		// When CheckVersion(13) passes, an about paragraph and a blank line go before the version
		// list.
		if (AuthManager.CheckVersion(13)) {
			sb.append(activity.getString(R.string.app_about_xiaomi) + newLine + newLine);
		}
		
		sb.append(strVersion+newLine);					
		sb.append(activity.getString(R.string.system_info_map_ver)+mapVer+newLine);
		sb.append(activity.getString(R.string.system_info_bus_ver)+busVer+newLine);
		sb.append(routingVer + newLine);
		
  	    // The VR section appears only when CheckVoiceNavi passes and IsNotShowVR is false for this
  	    // activity.
  	    if (AuthManager.CheckVoiceNavi(activity) && !VRUtils.IsNotShowVR(activity)) {
  	  	  sb.append(activity.getString(R.string.system_info_vr_ver)+newLine+vrVer+newLine);
  	  	  sb.append(activity.getString(R.string.system_info_des_vr)+newLine);
     	 } 
			
		sb.append(activity.getString(R.string.system_info_des2)+newLine);
		
		if (sb != null) {
			tvProviderInfo.setText(sb.toString());
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}

	private String getVoiceVersion() {
		// Puts each comma-separated entry on its own line, so "a,b" becomes "a,\r\nb".
		String ver2 = VRUtils.GetAllVrEngineDataVersion(activity, 1);
		ver2 = ver2.replaceAll(",", ",\r\n");
		return ver2;
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean ret = false;
		
		// Back is always consumed here and runs the cancel button's listener, the same path as
		// tapping cancel; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) ClickListener.onClick(btnBack);
			ret = true;
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}


}
