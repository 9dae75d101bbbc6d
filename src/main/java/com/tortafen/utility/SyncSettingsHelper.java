/*
 * Converts the app's stored navigation settings to and from JSON. writeSettings reads each current
 * value from SettingEngine, NaviSettings and GpsLogRecorder and appends it to one flat JSON
 * object. applySettings reads the first object of an array and saves every key that is present and
 * non-null back through the matching setters. getSettingsJson wraps that object in an envelope
 * with the pass code, getAllSettingsJson returns it bare, and the nested writer adds key/value
 * helpers that swallow their own JSON errors.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;

import com.tortafen.json.WebAgent;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.utility.geo.GpsLogRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Holds no state; every member is static.
 */
public class SyncSettingsHelper {
	
	/**
	 * Returns false after logging when values is null or empty; otherwise only the object at index
	 * 0 is read, later elements are ignored, and true is returned once every key has been handled.
	 * Each key is guarded by isNull, which is true both for a missing key and for an explicit JSON
	 * null, so settings absent from the payload keep their stored values. A value that cannot be
	 * read as the expected type throws JSONException out of this method, leaving the keys already
	 * applied above it saved.
	 */
	public static boolean applySettings(Context context, JSONArray values) throws JSONException {
		if (values != null && values.length() != 0) {
			JSONObject json = values.getJSONObject(0);
			
			if (!json.isNull(SettingEngine.MiscSettings.upgradeRTLKey)) {
				// getBoolean accepts a JSON boolean or the strings "true"/"false" in any case;
				// anything else, such as 1, throws.
				SettingEngine.MiscSettings.saveUpgradeRTL(context, json.getBoolean(SettingEngine.MiscSettings.upgradeRTLKey));
			}
			
			if (!json.isNull(SettingEngine.TrafficView.tmcViewKey)) {
				SettingEngine.TrafficView.saveTmcView(context, json.getBoolean(SettingEngine.TrafficView.tmcViewKey));
			}
			
			if (!json.isNull(SettingEngine.TrafficView.cctvViewKey)) {
				SettingEngine.TrafficView.saveCctvView(context, json.getBoolean(SettingEngine.TrafficView.cctvViewKey));
			}
			
			if (!json.isNull(SettingEngine.MapViewFlags.complexSimViewKey)) {
				SettingEngine.MapViewFlags.saveComplexSimView(context, json.getBoolean(SettingEngine.MapViewFlags.complexSimViewKey));
			}
			
			if (!json.isNull(SettingEngine.MapViewFlags.complexRoadViewKey)) {
				SettingEngine.MapViewFlags.saveComplexRoadView(context, json.getBoolean(SettingEngine.MapViewFlags.complexRoadViewKey));
			}
			
			if (!json.isNull(SettingEngine.CameraView.cameraFixedViewKey)) {
				SettingEngine.CameraView.saveCameraFixedView(context, json.getBoolean(SettingEngine.CameraView.cameraFixedViewKey));
			}
			
			if (!json.isNull(SettingEngine.CameraView.cameraMobileViewKey)) {
				SettingEngine.CameraView.saveCameraMobileView(context, json.getBoolean(SettingEngine.CameraView.cameraMobileViewKey));
			}
			
			if (!json.isNull(SettingEngine.CameraView.cameraDistanceViewKey)) {
				SettingEngine.CameraView.saveCameraDistanceView(context, json.getBoolean(SettingEngine.CameraView.cameraDistanceViewKey));
			}
			
			if (!json.isNull(SettingEngine.CameraView.cameraRedLightViewKey)) {
				SettingEngine.CameraView.saveCameraRedLightView(context, json.getBoolean(SettingEngine.CameraView.cameraRedLightViewKey));
			}
			
			if (!json.isNull(SettingEngine.CameraView.cameraSectionViewKey)) {
				SettingEngine.CameraView.saveCameraSectionView(context, json.getBoolean(SettingEngine.CameraView.cameraSectionViewKey));
			}
			
			if (!json.isNull(SettingEngine.RoadLimit.roadLimitRingKey)) { 
				// getInt accepts a number or a numeric string and truncates fractions, so 2.9 is
				// saved as 2.
				SettingEngine.RoadLimit.setRoadLimitRing(context, json.getInt(SettingEngine.RoadLimit.roadLimitRingKey));
			}
			
			if (!json.isNull(SettingEngine.RoadLimit.roadLimitRuleRingKey)) { 
				SettingEngine.RoadLimit.setRoadLimitRuleRing(context, json.getInt(SettingEngine.RoadLimit.roadLimitRuleRingKey));
			}
			
			if (!json.isNull(SettingEngine.MapViewFlags.roadDirectionViewKey)) {
				SettingEngine.MapViewFlags.saveRoadDirectionView(context, json.getBoolean(SettingEngine.MapViewFlags.roadDirectionViewKey));
			}
			
			if (!json.isNull(SettingEngine.MapViewFlags.multiRoadDirectionViewKey)) {
				SettingEngine.MapViewFlags.saveMultiRoadDirectionView(context, json.getBoolean(SettingEngine.MapViewFlags.multiRoadDirectionViewKey));
			}
			
			if (!json.isNull(SettingEngine.MapViewFlags.nationalBuildingViewKey)) {
				SettingEngine.MapViewFlags.saveNationalBuildingView(context, json.getBoolean(SettingEngine.MapViewFlags.nationalBuildingViewKey));
			}
			
			if (!json.isNull(SettingEngine.MapViewFlags.destinationLineViewKey)) {
				SettingEngine.MapViewFlags.saveDestinationLineView(context, json.getBoolean(SettingEngine.MapViewFlags.destinationLineViewKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.governmentKey)) {
				SettingEngine.PoiCategory.saveDisplayGovernment(context, json.getBoolean(SettingEngine.PoiCategory.governmentKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.financeKey)) {
				SettingEngine.PoiCategory.saveDisplayFinance(context, json.getBoolean(SettingEngine.PoiCategory.financeKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.educationKey)) {
				SettingEngine.PoiCategory.saveDisplayEducation(context, json.getBoolean(SettingEngine.PoiCategory.educationKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.foodKey)) {
				SettingEngine.PoiCategory.saveDisplayFood(context, json.getBoolean(SettingEngine.PoiCategory.foodKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.transitKey)) {
				SettingEngine.PoiCategory.saveDisplayTransit(context, json.getBoolean(SettingEngine.PoiCategory.transitKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.gasStationKey)) {
				SettingEngine.PoiCategory.saveDisplayGasStation(context, json.getBoolean(SettingEngine.PoiCategory.gasStationKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.parkingKey)) {
				SettingEngine.PoiCategory.saveDisplayParking(context, json.getBoolean(SettingEngine.PoiCategory.parkingKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.otherCarServiceKey)) {
				SettingEngine.PoiCategory.saveDisplayOtherCarService(context, json.getBoolean(SettingEngine.PoiCategory.otherCarServiceKey));
				
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.shoppingKey)) {
				SettingEngine.PoiCategory.saveDisplayShopping(context, json.getBoolean(SettingEngine.PoiCategory.shoppingKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.medicalServiceKey)) {
				SettingEngine.PoiCategory.saveDisplayMedicalService(context, json.getBoolean(SettingEngine.PoiCategory.medicalServiceKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.travelKey)) {
				SettingEngine.PoiCategory.saveDisplayTravel(context, json.getBoolean(SettingEngine.PoiCategory.travelKey));
			}
			
			if (!json.isNull(SettingEngine.PoiCategory.othersKey)) {
				SettingEngine.PoiCategory.saveDisplayOthers(context, json.getBoolean(SettingEngine.PoiCategory.othersKey));
			}
			
			if (!json.isNull(SettingEngine.ColorMode.naviColorTypeKey)) { 
				SettingEngine.ColorMode.saveNaviColorType(context, json.getInt(SettingEngine.ColorMode.naviColorTypeKey));
			}
			
			if (!json.isNull(SettingEngine.CityModel.cityModelKey)) {
				SettingEngine.CityModel.saveCityModel(context, json.getBoolean(SettingEngine.CityModel.cityModelKey));
			}
			
			if (!json.isNull(SettingEngine.CityModel.landMarkKey)) {
				SettingEngine.CityModel.saveLandMark(context, json.getBoolean(SettingEngine.CityModel.landMarkKey));
			}
			
			if (!json.isNull(SettingEngine.Volume2.key)) { 
				SettingEngine.Volume2.setVolume(context, json.getInt(SettingEngine.Volume2.key));
			}
			
			if (!json.isNull(SettingEngine.MiscSettings.iOSMediaPlayerTypeKey)) { 
				// The value under MiscSettings.iOSMediaPlayerTypeKey is saved as the other-media
				// volume; writeSettings fills the same key from getOtherMediaVolume, so the pair
				// round-trips.
				SettingEngine.OtherMediaVolume.setOtherMediaVolume(context, json.getInt(SettingEngine.MiscSettings.iOSMediaPlayerTypeKey));
			}
			
			if (!json.isNull(SettingEngine.MediaPlayerType.playerTypeKey)) {
				SettingEngine.MediaPlayerType.setMediaPlayerType(context, json.getInt(SettingEngine.MediaPlayerType.playerTypeKey));
			}
			
			if (!json.isNull("naviInBackground")) { 
				// Unlike the other keys, this one is written straight to the preference editor
				// under its literal name and committed, rather than through a typed setter;
				// writeSettings fills the same key from MiscSettings.isNaviInBackground.
				SettingEngine.getEditor(context).putBoolean("naviInBackground", json.getBoolean("naviInBackground")).commit();
			}
			
			if (!json.isNull("vehicleType")) {
				// The vehicle and routing setters take an Activity, so context is cast here; a
				// context that is not an Activity makes the cast throw ClassCastException, but
				// only when one of these six keys is present. The unsuffixed keys address slot 0
				// and the "1" and "2" suffixes address slots 1 and 2, the same mapping
				// writeSettings uses.
				SettingEngine.VehicleRouting.setVehicleTypeFromCode((Activity)context, 0, json.getInt("vehicleType"));
			}
			
			if (!json.isNull("routingMode")) {
				SettingEngine.VehicleRouting.setRoutingMode((Activity)context, 0, json.getInt("routingMode"));
			}
			
			if (!json.isNull("vehicleType1")) {
				SettingEngine.VehicleRouting.setVehicleTypeFromCode((Activity)context, 1, json.getInt("vehicleType1"));
			}
			
			if (!json.isNull("routingMode1")) {
				SettingEngine.VehicleRouting.setRoutingMode((Activity)context, 1, json.getInt("routingMode1"));
			}
			
			if (!json.isNull("vehicleType2")) {
				SettingEngine.VehicleRouting.setVehicleTypeFromCode((Activity)context, 2, json.getInt("vehicleType2"));
			}
			
			if (!json.isNull("routingMode2")) {
				SettingEngine.VehicleRouting.setRoutingMode((Activity)context, 2, json.getInt("routingMode2"));
			}
			
			if (!json.isNull("markCar")) {
				// Vehicle mark keys map to fixed VehicleKey numbers: car 0, big bike 1, scooter 2,
				// truck 3, big truck 4, so the order of these blocks differs from the numeric
				// order; writeSettings uses the same numbers.
				NaviSettings.VehicleMark.setVehicleMarkIndex(context, new VehicleKey(0), json.getInt("markCar"));
			}
			
			if (!json.isNull("markScooter")) {
				NaviSettings.VehicleMark.setVehicleMarkIndex(context, new VehicleKey(2), json.getInt("markScooter"));
			}
			
			if (!json.isNull("markBigBike")) {
				NaviSettings.VehicleMark.setVehicleMarkIndex(context, new VehicleKey(1), json.getInt("markBigBike"));
			}
			
			if (!json.isNull("markTruck")) {
				NaviSettings.VehicleMark.setVehicleMarkIndex(context, new VehicleKey(3), json.getInt("markTruck"));
			}
			
			if (!json.isNull("markBigTruck")) {
				NaviSettings.VehicleMark.setVehicleMarkIndex(context, new VehicleKey(4), json.getInt("markBigTruck"));
			}
			
			if (!json.isNull("vrBeepSoundType")) {
				NaviSettings.VrBeepSound.setVrBeepSoundType(context, json.getInt("vrBeepSoundType"));
			}
			
			if (!json.isNull(SettingEngine.ReroutingVoice.key)) {
				SettingEngine.ReroutingVoice.setPlayReroutingVoice(context, json.getBoolean(SettingEngine.ReroutingVoice.key));
			}
			
			if (!json.isNull(SettingEngine.KeyboardType.key)) {
				SettingEngine.KeyboardType.setKeyboardType(context, json.getInt(SettingEngine.KeyboardType.key));
			}
			
			if (!json.isNull(SettingEngine.VoiceLanguage.key)) {
				int index = json.getInt(SettingEngine.VoiceLanguage.key);
				
				// A custom voice language is applied only when it is supported
				if (!SettingEngine.VoiceLanguage.isCustomLanguage(index) || SettingEngine.VoiceLanguage.isAirwavesSupported(context, index)) {
					SettingEngine.VoiceLanguage.applyVoiceLanguage(context, index);
					
					// The TTS tonic is applied only inside this branch, so a tonic value is
					// ignored when the voice language key is missing or names an unsupported
					// custom language.
					if (!json.isNull(SettingEngine.TtsTonic.key)) {
						SettingEngine.TtsTonic.changeTtsTonic(context, json.getInt(SettingEngine.TtsTonic.key));
					}
				}
			}
			
			if (!json.isNull("AndroidGpsLocationMethod")) {
				int index = json.getInt("AndroidGpsLocationMethod");
				
				// The stored integer is used as an ordinal into SystemLocationType.values(), so 1
				// selects the second constant; a negative or too-large value throws
				// ArrayIndexOutOfBoundsException, which is not a JSONException and propagates out
				// of this method.
				NaviSettings.SystemLocation.setSystemLocationIndex(context, LocationHelper.SystemLocationType.values()[index]);
			}
			
			if (!json.isNull("androidBackgroundReceiveGpsSignal")) {
				NaviSettings.setBackgroundReceiveGpsSignal(context, json.getBoolean("androidBackgroundReceiveGpsSignal"));
			}
			
			if (!json.isNull("recordGpsLog")) {
				GpsLogRecorder.setRecordEnabled(context, json.getBoolean("recordGpsLog"));
			}
			
			// "mute" is read only when "enableNavigationVoice" is absent
			if (!json.isNull("enableNavigationVoice")) {
				SettingEngine.NavigationVoice.setNavigationVoice(context, json.getBoolean("enableNavigationVoice"));
			} else if (!json.isNull("mute")) {
				SettingEngine.NavigationVoice.setNavigationVoice(context, json.getBoolean("mute"));
			}
			
			if (!json.isNull("mapZoomLevel")) {
				SettingEngine.MapZoomSetting.setZoomLevel(context, json.getInt("mapZoomLevel"));
			}
			
			if (!json.isNull("naviViewMode")) {
				SettingEngine.setNaviViewMode(context, json.getInt("naviViewMode"), false);
			}
			
			if (!json.isNull("showRouteTraffic")) {
				SettingEngine.TrafficView.saveRouteTraffic(context, json.getBoolean("showRouteTraffic"));
			}
		} else {
			DebugHelper.logDebug("SyncSettingsValuesHelper", "nothing to recovery setting values");
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns text of the form {"input_code":code,"input_datas":[settings]}; when hasInValid is
	 * true the array stays empty, giving {"input_code":code,"input_datas":[]}. A JSONException
	 * while building is printed and null is returned, because jsonRaw is set only after endObject
	 * succeeds. The pass code is fetched before the try, so anything thrown there is not caught by
	 * it.
	 */
	public static String getSettingsJson(Context context, boolean hasInValid) {
		String jsonRaw = null;
		String inputCode = WebAgent.PassApi.getPass(context).getCode();
		
		try {
			SettingsJsonWriter json = new SettingsJsonWriter();
			// The envelope object and its "input_datas" array are opened here and closed after the
			// optional settings object, so the object/array calls must stay balanced for the text
			// to be complete.
			json.object();
			json.key("input_code");
			json.value(inputCode);
			json.key("input_datas");
			json.array();
			
			if (!hasInValid) {
				// writeSettings opens its own object inside the array already open here, so the
				// settings become the single array element; its returned string is discarded.
				writeSettings(context, json);
			}
			
			json.endArray();
			json.endObject();
			
			jsonRaw = json.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return jsonRaw;
	}
	
	/**
	 * Appends one JSON object holding every current setting to the given writer and returns the
	 * writer's toString(). The writer must be able to accept a value, fresh or inside an open
	 * array, because object() starts a new object. putBoolean and putInt catch their own errors,
	 * so the catch below only sees failures of object() and endObject().
	 */
	public static String writeSettings(Context context, SettingsJsonWriter json) {
		try {
			json.object();
			
			json.putBoolean(SettingEngine.MiscSettings.upgradeRTLKey, SettingEngine.MiscSettings.isUpgradeRTL(context));
			
			// Traffic設定
			json.putBoolean(SettingEngine.TrafficView.tmcViewKey, SettingEngine.TrafficView.isTmcView(context));
			json.putBoolean(SettingEngine.TrafficView.cctvViewKey, SettingEngine.TrafficView.isCctvView(context));
			json.putBoolean(SettingEngine.TrafficView.routeTrafficKey, SettingEngine.TrafficView.isRouteTraffic(context));
			
			// 地圖顯示元素
			json.putBoolean(SettingEngine.MapViewFlags.complexSimViewKey, SettingEngine.MapViewFlags.isComplexSimView());
			json.putBoolean(SettingEngine.MapViewFlags.complexRoadViewKey, SettingEngine.MapViewFlags.isComplexRoadView());
			
			// Camera 
			json.putBoolean(SettingEngine.CameraView.cameraFixedViewKey, SettingEngine.CameraView.isCameraFixedView());       
			// The fixed-camera flag is also written under the literal "showCameraFixedView", in
			// addition to cameraFixedViewKey; applySettings looks the flag up only by
			// cameraFixedViewKey.
			json.putBoolean("showCameraFixedView", SettingEngine.CameraView.isCameraFixedView());       
			json.putBoolean(SettingEngine.CameraView.cameraMobileViewKey, SettingEngine.CameraView.isCameraMobileView());
			json.putBoolean(SettingEngine.CameraView.cameraDistanceViewKey, SettingEngine.CameraView.isCameraDistanceView());
			json.putBoolean(SettingEngine.CameraView.cameraRedLightViewKey, SettingEngine.CameraView.isCameraRedLightView());
			// The section-camera flag is written under a literal key here, while applySettings
			// looks it up by cameraSectionViewKey.
			json.putBoolean("showCameraSectionView", SettingEngine.CameraView.isCameraSectionView());
			
			// RoadLimit
			json.putInt(SettingEngine.RoadLimit.roadLimitRingKey, SettingEngine.RoadLimit.getRoadLimitRing());
			json.putInt(SettingEngine.RoadLimit.roadLimitRuleRingKey, SettingEngine.RoadLimit.getRoadLimitRuleRing());
			
			json.putBoolean(SettingEngine.MapViewFlags.roadDirectionViewKey, SettingEngine.MapViewFlags.isRoadDirectionView());
			json.putBoolean(SettingEngine.MapViewFlags.multiRoadDirectionViewKey, SettingEngine.MapViewFlags.isMultiRoadDirectionView());
			json.putBoolean(SettingEngine.MapViewFlags.nationalBuildingViewKey, SettingEngine.MapViewFlags.isNationalBuildingView());
			json.putBoolean(SettingEngine.MapViewFlags.destinationLineViewKey, SettingEngine.MapViewFlags.isDestinationLineView());
			
			// PoiCategory
			json.putBoolean(SettingEngine.PoiCategory.governmentKey, SettingEngine.PoiCategory.isDisplayGovernment());
			json.putBoolean(SettingEngine.PoiCategory.financeKey, SettingEngine.PoiCategory.isDisplayFinance());
			json.putBoolean(SettingEngine.PoiCategory.educationKey, SettingEngine.PoiCategory.isDisplayEducation());
			json.putBoolean(SettingEngine.PoiCategory.foodKey, SettingEngine.PoiCategory.isDisplayFood());
			json.putBoolean(SettingEngine.PoiCategory.transitKey, SettingEngine.PoiCategory.isDisplayTransit());
			json.putBoolean(SettingEngine.PoiCategory.gasStationKey, SettingEngine.PoiCategory.isDisplayGasStation());
			json.putBoolean(SettingEngine.PoiCategory.parkingKey, SettingEngine.PoiCategory.isDisplayParking());
			json.putBoolean(SettingEngine.PoiCategory.otherCarServiceKey, SettingEngine.PoiCategory.isDisplayOtherCarService());
			json.putBoolean(SettingEngine.PoiCategory.shoppingKey, SettingEngine.PoiCategory.isDisplayShopping());
			json.putBoolean(SettingEngine.PoiCategory.medicalServiceKey, SettingEngine.PoiCategory.isDisplayMedicalService());
			json.putBoolean(SettingEngine.PoiCategory.travelKey, SettingEngine.PoiCategory.isDisplayTravel());
			json.putBoolean(SettingEngine.PoiCategory.othersKey, SettingEngine.PoiCategory.isDisplayOthers());
			
			json.putInt(SettingEngine.ColorMode.naviColorTypeKey, SettingEngine.ColorMode.getNaviColorType());
			
			json.putBoolean(SettingEngine.CityModel.cityModelKey, SettingEngine.CityModel.isCityModel());
			json.putBoolean(SettingEngine.CityModel.landMarkKey, SettingEngine.CityModel.isLandMark());
			
			json.putInt(SettingEngine.Volume2.key, SettingEngine.Volume2.getVolume());
			json.putInt(SettingEngine.MiscSettings.iOSMediaPlayerTypeKey, SettingEngine.OtherMediaVolume.getOtherMediaVolume(context));
			json.putInt(SettingEngine.MediaPlayerType.playerTypeKey, SettingEngine.MediaPlayerType.getMediaPlayerType(context));
			json.putBoolean("naviInBackground", SettingEngine.MiscSettings.isNaviInBackground());
			
			// Slots 0 to 2 are written under the unsuffixed, "1" and "2" key names that
			// applySettings reads back into the same slots.
			json.putInt("vehicleType", SettingEngine.VehicleRouting.getVehicleTypeCode(context, 0));
			json.putInt("routingMode", SettingEngine.VehicleRouting.getRoutingModeIndex(context, 0));
			
			json.putInt("vehicleType1", SettingEngine.VehicleRouting.getVehicleTypeCode(context, 1));
			json.putInt("routingMode1", SettingEngine.VehicleRouting.getRoutingModeIndex(context, 1));
			
			json.putInt("vehicleType2", SettingEngine.VehicleRouting.getVehicleTypeCode(context, 2));
			json.putInt("routingMode2", SettingEngine.VehicleRouting.getRoutingModeIndex(context, 2));
			
			// Mark - 車輛圖示 
			int markCarIndex = NaviSettings.VehicleMark.getVehicleMarkIndex(context, new VehicleKey(0));
			int markScooterIndex = NaviSettings.VehicleMark.getVehicleMarkIndex(context, new VehicleKey(2));
			int markBigBikeIndex = NaviSettings.VehicleMark.getVehicleMarkIndex(context, new VehicleKey(1));
			int markTruckIndex = NaviSettings.VehicleMark.getVehicleMarkIndex(context, new VehicleKey(3));
			int markBigTruckIndex = NaviSettings.VehicleMark.getVehicleMarkIndex(context, new VehicleKey(4));
			
			json.putInt("markCar", markCarIndex);
			json.putInt("markScooter", markScooterIndex);
			json.putInt("markBigBike", markBigBikeIndex);
			json.putInt("markTruck", markTruckIndex);
			json.putInt("markBigTruck", markBigTruckIndex);
			
			// VR-提示鈴聲設定
			int vrBeepSoundType = NaviSettings.VrBeepSound.getVrBeepSoundType(context);
			json.putInt("vrBeepSoundType", vrBeepSoundType);
			
			json.putBoolean(SettingEngine.ReroutingVoice.key, SettingEngine.ReroutingVoice.isPlayReroutingVoice());
			json.putInt(SettingEngine.KeyboardType.key, SettingEngine.KeyboardType.getKeyboardType());
			// Voice language and TTS tonic are both always written, but applySettings restores the
			// tonic only together with an accepted voice language.
			json.putInt(SettingEngine.VoiceLanguage.key, SettingEngine.VoiceLanguage.getVoiceLanguage(context));
			json.putInt(SettingEngine.TtsTonic.key, SettingEngine.TtsTonic.getTtsTonic(context));
			
			int systemLocationType = NaviSettings.SystemLocation.getSystemLocationIndex(context);
			// applySettings restores this index as an ordinal of
			// LocationHelper.SystemLocationType, so it has to stay within that enum's range.
			json.putInt("AndroidGpsLocationMethod", systemLocationType);
			json.putBoolean("androidBackgroundReceiveGpsSignal", NaviSettings.isBackgroundReceiveGpsSignal(context));
			json.putBoolean("recordGpsLog", GpsLogRecorder.isRecordEnabled(context));
			
			// Other Settings
			json.putBoolean("mute", SettingEngine.NavigationVoice.isNavigationVoice(context));
			
			json.putBoolean("enableNavigationVoice", SettingEngine.NavigationVoice.isNavigationVoice(context));
			json.putInt("naviViewMode", SettingEngine.getNaviViewMode(context));
			json.putInt("mapZoomLevel", SettingEngine.MapZoomSetting.getZoomLevel(context));
			
			json.endObject();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Stores the raw string through NaviSettings; getSyncStatus reads it back through the matching
	 * getUploadSettingsValuesRawData call.
	 */
	public static void sendSettingsJson(Context context, String rawData) {
		NaviSettings.setUploadSettingsValuesRawData(context, rawData);
	}
	
	/**
	 * A fresh writer is used, so the result is just the settings object with no input_code
	 * envelope around it.
	 */
	public static String getAllSettingsJson(Context context) {
		SettingsJsonWriter json = new SettingsJsonWriter();
		return writeSettings(context, json);
	}
	
	public static String getSyncStatus(Context context) {
		return NaviSettings.getUploadSettingsValuesRawData(context);
	}
	
	/**
	 * JSONStringer subclass whose put helpers write a key and its value in one call, printing and
	 * swallowing any JSONException so one bad entry does not stop the rest of writeSettings. They
	 * are only valid while an object is open; outside one, key() throws and the pair is skipped
	 * apart from the printed trace.
	 */
	public static class SettingsJsonWriter extends JSONStringer {
		
		public void putBoolean(String key, boolean value) {
			try {
				this.key(key);
				this.value(value);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		public void putInt(String key, int value) {
			try {
				this.key(key);
				this.value(value);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
}
