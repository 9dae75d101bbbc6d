/*
 * Keeps one controller per layout id and switches which of them is shown inside a single frame
 * layout. init binds the activity and its frame and fills a table from layout id to controller
 * class. getController then builds controllers from that table on first use: it either inflates
 * the layout hidden into the frame, or wraps an Activity subclass in ActivityScene so that
 * displaying it starts that Activity. setUIView makes a layout the current scene, records the one
 * before it and recycles controllers when going home, going to info main or leaving car
 * navigation; showUIView and hideUIView lay another layout over the current one without changing
 * it. All state is static and created by init, so init must run before any other call.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.gotcha.UIAddGotcha;
import com.tortafen.ui.gotcha.UIAddGotchaMember;
import com.tortafen.ui.gotcha.UIAddGotchaOther;
import com.tortafen.ui.gotcha.UIContactSelectList;
import com.tortafen.ui.gotcha.UIFriendInfo;
import com.tortafen.ui.gotcha.UIGotMyLocation;
import com.tortafen.ui.gotcha.UIGotchaFriendSetting;
import com.tortafen.ui.gotcha.UIGotchaFunction;
import com.tortafen.ui.gotcha.UIGotchaInvitationInfo;
import com.tortafen.ui.gotcha.UIGotchaInvitationList;
import com.tortafen.ui.gotcha.UIGotchaList;
import com.tortafen.ui.gotcha.UIGotchaListMain;
import com.tortafen.ui.gotcha.UIGotchaLocationWelcome;
import com.tortafen.ui.gotcha.UIGotchaSafeNetAllowList;
import com.tortafen.ui.gotcha.UIGotchaSafeNetAllowSelect;
import com.tortafen.ui.gotcha.UIGotchaSafeNetFriendPw;
import com.tortafen.ui.gotcha.UIGotchaSafeNetIntro;
import com.tortafen.ui.gotcha.UIGotchaSafeNetSetting;
import com.tortafen.ui.gotcha.UIGotchaSignUp;
import com.tortafen.ui.gotcha.UIGotchaSmsConfirm;
import com.tortafen.ui.gotcha.UIGotchaSmsFindFriend;
import com.tortafen.ui.gotcha.UIGotchaSmsGeo;
import com.tortafen.ui.gotcha.UIGotchaSmsGeoList;
import com.tortafen.ui.gotcha.UIGotchaSmsHistory;
import com.tortafen.ui.gotcha.UIGotchaSmsHistorySelect;
import com.tortafen.ui.gotcha.UIGotchaSmsLocation;
import com.tortafen.ui.gotcha.UIHistoryGotcha;
import com.tortafen.ui.gotcha.UILocationMain;
import com.tortafen.ui.gotcha.UIMeInfo;
import com.tortafen.ui.gotcha.UIMePrivacySetting;
import com.tortafen.ui.gotcha.UIPhoneVerify;
import com.tortafen.ui.gotcha.UISignIn;
import com.tortafen.ui.gotcha.UISignInHelp;
import com.tortafen.ui.gotcha.UIVerifyMember;
import com.tortafen.ui.info.UIAddrChooseAddress;
import com.tortafen.ui.info.UIAddrChooseRoad;
import com.tortafen.ui.info.UIAddrDBResult;
import com.tortafen.ui.info.UIAddrRoadList;
import com.tortafen.ui.info.UIAddrSearchSMS;
import com.tortafen.ui.info.UIAddrSelectCityTown;
import com.tortafen.ui.info.UIAirlineSearch;
import com.tortafen.ui.info.UIAirportList;
import com.tortafen.ui.info.UIAroundCgy;
import com.tortafen.ui.info.UIAroundFunctionMore;
import com.tortafen.ui.info.UIAroundList;
import com.tortafen.ui.info.UIAroundSubcgy;
import com.tortafen.ui.info.UIBusSearch;
import com.tortafen.ui.info.UICCTVPhoto;
import com.tortafen.ui.info.UICCTVPhotoNew;
import com.tortafen.ui.info.UICCTVSearch;
import com.tortafen.ui.info.UICityCCTVList;
import com.tortafen.ui.info.UIContactList;
import com.tortafen.ui.info.UICouponInfo;
import com.tortafen.ui.info.UICouponInfoList;
import com.tortafen.ui.info.UICouponList;
import com.tortafen.ui.info.UICouponNearList;
import com.tortafen.ui.info.UIFBLogin;
import com.tortafen.ui.info.UIFareSelectStop;
import com.tortafen.ui.info.UIFavEmpty;
import com.tortafen.ui.info.UIFavList;
import com.tortafen.ui.info.UIFavManager;
import com.tortafen.ui.info.UIFerrySearch;
import com.tortafen.ui.info.UIFilmIntro;
import com.tortafen.ui.info.UIFilmProgram;
import com.tortafen.ui.info.UIFlightCompanySelect;
import com.tortafen.ui.info.UIFlightInfo;
import com.tortafen.ui.info.UIFlightList;
import com.tortafen.ui.info.UIFlightSearch;
import com.tortafen.ui.info.UIGPSPhotoDelConfirm;
import com.tortafen.ui.info.UIGPSPhotoList;
import com.tortafen.ui.info.UIGuidebookDownloadProcess;
import com.tortafen.ui.info.UIGuidebookIntro;
import com.tortafen.ui.info.UIGuidebookThemeList;
import com.tortafen.ui.info.UIHSRSearch;
import com.tortafen.ui.info.UIHighwayCostDirectionSelect;
import com.tortafen.ui.info.UIHighwayCostInstruction;
import com.tortafen.ui.info.UIHighwayCostMain;
import com.tortafen.ui.info.UIHighwayCostResult;
import com.tortafen.ui.info.UIHighwayCostSelectList;
import com.tortafen.ui.info.UIHighwayCostSelectListIC;
import com.tortafen.ui.info.UIHighwayDirectionSelect;
import com.tortafen.ui.info.UIHighwayRealtimeStatus;
import com.tortafen.ui.info.UIHistoryList;
import com.tortafen.ui.info.UIInfoLines;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIKeywordList;
import com.tortafen.ui.info.UIKeywordListFilter;
import com.tortafen.ui.info.UILocationSearch;
import com.tortafen.ui.info.UILongDstSearch;
import com.tortafen.ui.info.UIMRTSearch;
import com.tortafen.ui.info.UIMRTSelectStop;
import com.tortafen.ui.info.UINearbyCCTVList;
import com.tortafen.ui.info.UINearbyParking;
import com.tortafen.ui.info.UINearbyTheaterList;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.ui.info.UIPOIShare;
import com.tortafen.ui.info.UIPOIYahoo;
import com.tortafen.ui.info.UIPOIYahooPhoto;
import com.tortafen.ui.info.UIParkingInfoDetail;
import com.tortafen.ui.info.UIPhoneResult;
import com.tortafen.ui.info.UIPhoneResultList;
import com.tortafen.ui.info.UIPhoneResultListFilter;
import com.tortafen.ui.info.UIPhoneSearchSMS;
import com.tortafen.ui.info.UIPlayingFilmList;
import com.tortafen.ui.info.UIPlayingFilmList1;
import com.tortafen.ui.info.UIPoleSearch;
import com.tortafen.ui.info.UIRoadAssist;
import com.tortafen.ui.info.UIRouteInfo;
import com.tortafen.ui.info.UIRouteInfoFixed;
import com.tortafen.ui.info.UIRouteList;
import com.tortafen.ui.info.UISPOIIntro;
import com.tortafen.ui.info.UISPOIPhoto;
import com.tortafen.ui.info.UISelectCity;
import com.tortafen.ui.info.UISelectHighway;
import com.tortafen.ui.info.UISelectTheater;
import com.tortafen.ui.info.UIShareDelConfirm;
import com.tortafen.ui.info.UIShareInfo;
import com.tortafen.ui.info.UIShareList;
import com.tortafen.ui.info.UIStopInfoPhoto;
import com.tortafen.ui.info.UITMCGuideHelper;
import com.tortafen.ui.info.UITheaterSearch;
import com.tortafen.ui.info.UIThemeCheckSelect;
import com.tortafen.ui.info.UIThemeList;
import com.tortafen.ui.info.UIThemeNewList;
import com.tortafen.ui.info.UIThemeSort;
import com.tortafen.ui.info.UIThemeUpdateList;
import com.tortafen.ui.info.UITrainSearch;
import com.tortafen.ui.info.UITripAllList;
import com.tortafen.ui.info.UITripDeletList;
import com.tortafen.ui.info.UITripDownload;
import com.tortafen.ui.info.UITripHelp;
import com.tortafen.ui.info.UITripList;
import com.tortafen.ui.info.UITripPOINote;
import com.tortafen.ui.info.UIWebBrowserInApp;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.navi.DestOptionDialog;
import com.tortafen.ui.navi.GPSDebugMode;
import com.tortafen.ui.navi.GPSStatusDialog;
import com.tortafen.ui.navi.HomeNotSetDialog;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.NaviMainDialog;
import com.tortafen.ui.navi.NaviMenu;
import com.tortafen.ui.navi.RoutePOIDialog;
import com.tortafen.ui.navi.RoutingPathDialog;
import com.tortafen.ui.navi.SetDestDialog;
import com.tortafen.ui.navi.TripPlanDialog;
import com.tortafen.ui.navi.UICMSInfo;
import com.tortafen.ui.navi.UICMSList;
import com.tortafen.ui.navi.UICarNavigation;
import com.tortafen.ui.navi.UINaviCarINSSetting;
import com.tortafen.ui.navi.UINaviRoutingDetour;
import com.tortafen.ui.register.UIDeclareInfo;
import com.tortafen.ui.register.UIGetLocationSMS;
import com.tortafen.ui.register.UIGetLocationSelect;
import com.tortafen.ui.register.UIRegisterPurchase;
import com.tortafen.ui.register.UIRegisterRemind;
import com.tortafen.ui.settings.UIAroundDstSetting;
import com.tortafen.ui.settings.UICarNaviSetting;
import com.tortafen.ui.settings.UIDefaultNaviMode;
import com.tortafen.ui.settings.UIDownloadCancelConfirm;
import com.tortafen.ui.settings.UIExternalGpsSetting;
import com.tortafen.ui.settings.UIFactorySettingConfirm;
import com.tortafen.ui.settings.UIGPSInternetSetting;
import com.tortafen.ui.settings.UIMapColorDay;
import com.tortafen.ui.settings.UIMapColorPreview;
import com.tortafen.ui.settings.UIMapColorSetting;
import com.tortafen.ui.settings.UINaviCarINS;
import com.tortafen.ui.settings.UINaviMapDisplay;
import com.tortafen.ui.settings.UINaviMapRemind;
import com.tortafen.ui.settings.UINaviMapSetting;
import com.tortafen.ui.settings.UINaviMapTMC;
import com.tortafen.ui.settings.UINaviPOISelect;
import com.tortafen.ui.settings.UINaviQuickButton;
import com.tortafen.ui.settings.UIOperationHelpSwitch;
import com.tortafen.ui.settings.UIPurchaseDetail;
import com.tortafen.ui.settings.UIPurchaseList;
import com.tortafen.ui.settings.UIRoutingMethodSetting;
import com.tortafen.ui.settings.UIRoutingVoiceDisplay;
import com.tortafen.ui.settings.UISettingMain;
import com.tortafen.ui.settings.UISystemInfo;
import com.tortafen.ui.settings.UITaipeiNews;
import com.tortafen.ui.settings.UITripSettingConfirm;
import com.tortafen.ui.settings.UIUpdateDownloadProcess;
import com.tortafen.ui.settings.UIVersionUpdateCheck;
import com.tortafen.ui.settings.UIVersionUpdateNo;
import com.tortafen.ui.settings.UIVersionUpdateYes1;
import com.tortafen.ui.settings.UIVersionUpdateYes2;
import com.tortafen.ui.settings.UIVolumeSetting;
import com.tortafen.ui.sms.UIFriendGotchaRequest;
import com.tortafen.ui.sms.UIFriendPoiShare;
import com.tortafen.ui.sms.UIFriendRequestReply;
import com.tortafen.ui.sms.UIGotchaFriendReply;
import com.tortafen.ui.sms.UIGotchaRequestIgnore;
import com.tortafen.ui.sms.UIRequestIgnoreConfirm;
import com.tortafen.ui.sms.UISmsAddressReply;
import com.tortafen.ui.sms.UISmsMyLocationReply;
import com.tortafen.ui.sms.UISmsPhoneReply;
import com.tortafen.ui.sms.UISmsReplyNotFound;
import com.tortafen.ui.vr.UIVoiceCheckDownload;
import com.tortafen.ui.vr.UIVoiceHelp;
import com.tortafen.ui.vr.UIVoiceHint;
import com.tortafen.ui.vr.UIVoiceIntro;
import com.tortafen.ui.vr.UIVoiceList;
import com.tortafen.ui.vr.UIVoiceMain;
import com.tortafen.ui.vr.UIVoiceRegister;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.ui.weblocation.UIInternetRemind;
import com.tortafen.ui.weblocation.UIWebDBConnecting;
import com.tortafen.utility.DebugHelper;

import java.util.HashMap;
import java.util.Map;

public class SceneManager {
	/**
	 * Activity given to init; it is handed to every controller created here through setActivity.
	 */
	private static Activity activity; 
	/**
	 * Layout id of the scene that was current before the last setUIView. It stays -1 until
	 * setUIView has run twice and is read through getPreviousViewId.
	 */
	private static int previousViewLayoutResId = -1;
	/**
	 * Layout id last made current by setUIView or setCurrentViewLayoutResId. -1 means no scene
	 * yet, and the show, hide and set methods then skip any work on the current scene.
	 */
	private static int currentViewLayoutResId = -1; 
	/**
	 * Layout id actually on screen: the current one after setUIView or hideUIView, and the
	 * overlaid one after showUIView.
	 */
	private static int virtualViewLayoutResId = -1;
	/**
	 * Cache of built controllers keyed by layout id. getController fills it on first use and
	 * recycleViews empties it. A null value marks a failed creation and is retried on the next
	 * lookup.
	 */
	private static Map<Integer, UIControl> controllers;
	/**
	 * Table from layout id to controller class, filled once by init and only read afterwards.
	 */
	private static Map<Integer, Class<?>> viewControl; 
	/**
	 * Frame found under R.id.framelayout. Every inflated scene view is added here, stacked with
	 * the others and kept GONE until its controller displays it.
	 */
	private static ViewGroup root;
	private static android.view.ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	/* 初始化 */
	public static void init(Activity context){
		activity = context;
		// findViewById returns null if the activity has not yet set a content view holding this
		// id. Every later addView into root depends on this lookup succeeding.
		root = (ViewGroup) activity.findViewById(R.id.framelayout);
		// A fresh empty cache, so calling init again drops every controller built before.
		controllers = new HashMap<Integer, UIControl>();
		
		/* Layout & class 對映 */
		viewControl = new HashMap<Integer, Class<?>>();
		// Each layout id maps to the class that controls it, and getController looks the class up
		// here on first use. HashMap.put on an id already present replaces the earlier class, so
		// each id ends up with exactly one class. A mapped class that extends Activity is wrapped
		// in ActivityScene instead of having its layout inflated.
		viewControl.put(R.layout.home, UIHome.class);
		
		viewControl.put(R.layout.keyboard_input, UIKeyboardInput.class);
		
		viewControl.put(R.layout.setting_main, UISettingMain.class);
		viewControl.put(R.layout.gps_internet_setting, UIGPSInternetSetting.class);
		viewControl.put(R.layout.around_dst_setting, UIAroundDstSetting.class);
		viewControl.put(R.layout.default_navi_mode, UIDefaultNaviMode.class);
		viewControl.put(R.layout.car_navi_setting, UICarNaviSetting.class);
		viewControl.put(R.layout.routing_method_setting, UIRoutingMethodSetting.class);
		viewControl.put(R.layout.navi_map_display, UINaviMapDisplay.class);
		viewControl.put(R.layout.navi_map_remind, UINaviMapRemind.class);
		viewControl.put(R.layout.routing_voice_display, UIRoutingVoiceDisplay.class);
		viewControl.put(R.layout.map_color_setting, UIMapColorSetting.class);
		viewControl.put(R.layout.map_color_day, UIMapColorDay.class);
		viewControl.put(R.layout.map_color_preview, UIMapColorPreview.class);
		viewControl.put(R.layout.navi_map_tmc, UINaviMapTMC.class);
		viewControl.put(R.layout.operation_help_switch, UIOperationHelpSwitch.class);
		viewControl.put(R.layout.version_update_check, UIVersionUpdateCheck.class);
		viewControl.put(R.layout.version_update_no, UIVersionUpdateNo.class);
		viewControl.put(R.layout.version_update_yes1, UIVersionUpdateYes1.class);
		viewControl.put(R.layout.version_update_yes2, UIVersionUpdateYes2.class);
		viewControl.put(R.layout.update_download_process, UIUpdateDownloadProcess.class);
		viewControl.put(R.layout.download_cancel_confirm, UIDownloadCancelConfirm.class);
		viewControl.put(R.layout.factory_setting_confirm, UIFactorySettingConfirm.class);
		viewControl.put(R.layout.trip_setting_confirm, UITripSettingConfirm.class);
		viewControl.put(R.layout.setting_purchase_list, UIPurchaseList.class);
		viewControl.put(R.layout.setting_purchase_detail, UIPurchaseDetail.class);
		viewControl.put(R.layout.system_info, UISystemInfo.class);
		viewControl.put(R.layout.volume_settting, UIVolumeSetting.class);
		
		viewControl.put(R.layout.gotcha_location_main, UILocationMain.class);
		viewControl.put(R.layout.gotcha_location_welcome, UIGotchaLocationWelcome.class);
		viewControl.put(R.layout.gotcha_phone_verify, UIPhoneVerify.class);
		viewControl.put(R.layout.gotcha_sign_up, UIGotchaSignUp.class);
		viewControl.put(R.layout.verify_member, UIVerifyMember.class);
		viewControl.put(R.layout.gotcha_list, UIGotchaList.class);
		viewControl.put(R.layout.sign_in, UISignIn.class);
		viewControl.put(R.layout.sign_in_help, UISignInHelp.class);
		viewControl.put(R.layout.gotcha_friend_info, UIFriendInfo.class);
		viewControl.put(R.layout.gotcha_me_info, UIMeInfo.class);
		viewControl.put(R.layout.gotcha_me_privacy_setting, UIMePrivacySetting.class);
		viewControl.put(R.layout.gotcha_got_my_location, UIGotMyLocation.class);
		//gotcha location
		viewControl.put(R.layout.gotcha_list_main, UIGotchaListMain.class);
		viewControl.put(R.layout.gotcha_function, UIGotchaFunction.class);
		//gotcha sms
		viewControl.put(R.layout.gotcha_sms_find_friend, UIGotchaSmsFindFriend.class);
		viewControl.put(R.layout.contact_select_list, UIContactSelectList.class);
		viewControl.put(R.layout.gotcha_sms_history, UIGotchaSmsHistory.class);
		viewControl.put(R.layout.history_gotcha, UIHistoryGotcha.class);
		viewControl.put(R.layout.add_gotcha, UIAddGotcha.class);
		viewControl.put(R.layout.add_gotcha_member, UIAddGotchaMember.class);
		viewControl.put(R.layout.add_gotcha_other, UIAddGotchaOther.class);
		//gotcha invitation 
		viewControl.put(R.layout.gotcha_invitation_list, UIGotchaInvitationList.class);
		viewControl.put(R.layout.gotcha_invitation_info, UIGotchaInvitationInfo.class);
		//weblocation
		viewControl.put(R.layout.weblocation_internet_remind, UIInternetRemind.class);
		viewControl.put(R.layout.weblocation_webdb_connecting, UIWebDBConnecting.class);
		viewControl.put(R.layout.weblocation_internet_connecting, UIInternetConnecting.class);
		viewControl.put(R.layout.friend_poi_share, UIFriendPoiShare.class);
		viewControl.put(R.layout.sms_address_reply, UISmsAddressReply.class);
		viewControl.put(R.layout.sms_reply_not_found, UISmsReplyNotFound.class);
		viewControl.put(R.layout.sms_phone_reply, UISmsPhoneReply.class);
		viewControl.put(R.layout.sms_mylocation_reply, UISmsMyLocationReply.class);
		viewControl.put(R.layout.friend_gotcha_request, UIFriendGotchaRequest.class);
		viewControl.put(R.layout.friend_request_reply, UIFriendRequestReply.class);
		viewControl.put(R.layout.request_ignore_confirm, UIRequestIgnoreConfirm.class);
		viewControl.put(R.layout.gotcha_request_ignore, UIGotchaRequestIgnore.class);
		viewControl.put(R.layout.gotcha_friend_reply, UIGotchaFriendReply.class);
		
		viewControl.put(R.layout.register_remind, UIRegisterRemind.class);
		viewControl.put(R.layout.register_purchase, UIRegisterPurchase.class);
		viewControl.put(R.layout.declare_info, UIDeclareInfo.class);
		viewControl.put(R.layout.get_location_select, UIGetLocationSelect.class);
		viewControl.put(R.layout.get_location_sms, UIGetLocationSMS.class);
		
		viewControl.put(R.layout.info_main, UIInfoMain.class);
		viewControl.put(R.layout.info_around_cgy, UIAroundCgy.class);
		viewControl.put(R.layout.info_around_subcgy, UIAroundSubcgy.class);
		viewControl.put(R.layout.info_around_list, UIAroundList.class);
		viewControl.put(R.layout.info_around_function_more, UIAroundFunctionMore.class);
		viewControl.put(R.layout.info_addr_select_city_town, UIAddrSelectCityTown.class);
		viewControl.put(R.layout.info_addr_choose_road, UIAddrChooseRoad.class);
		viewControl.put(R.layout.info_addr_road_list, UIAddrRoadList.class);
		viewControl.put(R.layout.info_addr_choose_address, UIAddrChooseAddress.class);
		viewControl.put(R.layout.info_addr_db_result, UIAddrDBResult.class);
		viewControl.put(R.layout.info_addr_search_sms, UIAddrSearchSMS.class);
		//transpotation
		viewControl.put(R.layout.info_lines, UIInfoLines.class);
		viewControl.put(R.layout.info_bus_search, UIBusSearch.class);
		viewControl.put(R.layout.info_mrt_search, UIMRTSearch.class);
		viewControl.put(R.layout.info_longdst_search, UILongDstSearch.class);
		viewControl.put(R.layout.info_train_search, UITrainSearch.class);
		viewControl.put(R.layout.info_hsr_search, UIHSRSearch.class);
		viewControl.put(R.layout.info_airline_search, UIAirlineSearch.class);
		viewControl.put(R.layout.info_ferry_search, UIFerrySearch.class);
		viewControl.put(R.layout.info_route_list, UIRouteList.class);
		viewControl.put(R.layout.info_route_info, UIRouteInfo.class);
		viewControl.put(R.layout.info_route_info_fixed, UIRouteInfoFixed.class);
		viewControl.put(R.layout.info_fare_select_stop, UIFareSelectStop.class);
		viewControl.put(R.layout.info_mrt_select_stop, UIMRTSelectStop.class);
		viewControl.put(R.layout.info_stop_info_photo, UIStopInfoPhoto.class);
		viewControl.put(R.layout.info_nearby_parking, UINearbyParking.class);
		viewControl.put(R.layout.info_parking_info_detail, UIParkingInfoDetail.class);
		//movies
		viewControl.put(R.layout.info_theater_search, UITheaterSearch.class);
		viewControl.put(R.layout.info_nearby_theater_list, UINearbyTheaterList.class);
		viewControl.put(R.layout.info_playing_film_list, UIPlayingFilmList.class);
		viewControl.put(R.layout.info_playing_film_list1, UIPlayingFilmList1.class);
		viewControl.put(R.layout.info_select_theater, UISelectTheater.class);
		viewControl.put(R.layout.info_film_program, UIFilmProgram.class);
		viewControl.put(R.layout.info_film_intro, UIFilmIntro.class);
		
		viewControl.put(R.layout.info_cctv_search, UICCTVSearch.class);
		viewControl.put(R.layout.info_nearby_cctv_list, UINearbyCCTVList.class);
		viewControl.put(R.layout.info_select_city, UISelectCity.class);
		viewControl.put(R.layout.info_select_highway, UISelectHighway.class);
		viewControl.put(R.layout.info_city_cctv_list, UICityCCTVList.class);
		viewControl.put(R.layout.info_cctv_photo, UICCTVPhoto.class);
		viewControl.put(R.layout.info_contact_list, UIContactList.class);
		//theme
		viewControl.put(R.layout.info_guidebook_theme_list, UIGuidebookThemeList.class);
		viewControl.put(R.layout.info_theme_list, UIThemeList.class);
		viewControl.put(R.layout.info_theme_update_list, UIThemeUpdateList.class);
		viewControl.put(R.layout.info_theme_new_list, UIThemeNewList.class);
		viewControl.put(R.layout.info_theme_check_select, UIThemeCheckSelect.class);
		viewControl.put(R.layout.info_theme_sort, UIThemeSort.class);
		viewControl.put(R.layout.info_guidebook_intro, UIGuidebookIntro.class);
		viewControl.put(R.layout.info_guidebook_download_process, UIGuidebookDownloadProcess.class);
		//SPOI
		viewControl.put(R.layout.info_spoi_intro, UISPOIIntro.class);
		viewControl.put(R.layout.info_spoi_photo, UISPOIPhoto.class);
		//POI
		viewControl.put(R.layout.info_poi_info, UIPOIInfo.class);
		viewControl.put(R.layout.poi_share, UIPOIShare.class);
		viewControl.put(R.layout.share_info, UIShareInfo.class);
		viewControl.put(R.layout.info_gps_photo_list, UIGPSPhotoList.class);
		viewControl.put(R.layout.info_gps_photo_del_confirm, UIGPSPhotoDelConfirm.class);
		
		viewControl.put(R.layout.info_airport_list, UIAirportList.class);
		//phone
		viewControl.put(R.layout.info_phone_result, UIPhoneResult.class);
		viewControl.put(R.layout.info_phone_result_list, UIPhoneResultList.class);
		viewControl.put(R.layout.info_phone_result_list_filter, UIPhoneResultListFilter.class);
		viewControl.put(R.layout.info_phone_search_sms, UIPhoneSearchSMS.class);
		//aviation
		viewControl.put(R.layout.info_flight_search, UIFlightSearch.class);
		viewControl.put(R.layout.info_flight_company_select, UIFlightCompanySelect.class);
		viewControl.put(R.layout.info_flight_list, UIFlightList.class);
		viewControl.put(R.layout.info_flight_info, UIFlightInfo.class);
		
		viewControl.put(R.layout.info_share_list, UIShareList.class);
		viewControl.put(R.layout.info_share_del_confirm, UIShareDelConfirm.class);
		//Yahoo
		viewControl.put(R.layout.info_poi_yahoo, UIPOIYahoo.class);
		viewControl.put(R.layout.info_poi_yahoo_photo, UIPOIYahooPhoto.class);
		//highway
		viewControl.put(R.layout.info_highway_direction_select, UIHighwayDirectionSelect.class);
		viewControl.put(R.layout.info_highway_realtime_status, UIHighwayRealtimeStatus.class);
		
		viewControl.put(R.layout.info_cctv_photo_new, UICCTVPhotoNew.class);
		viewControl.put(R.layout.info_road_assist, UIRoadAssist.class);
		
		viewControl.put(R.layout.info_history_list, UIHistoryList.class);
		viewControl.put(R.layout.info_kw_list, UIKeywordList.class);
		viewControl.put(R.layout.info_kw_list_filter, UIKeywordListFilter.class);
		viewControl.put(R.layout.info_fav_list, UIFavList.class);
		viewControl.put(R.layout.info_fav_manager, UIFavManager.class);
		viewControl.put(R.layout.info_fav_empty, UIFavEmpty.class);
		viewControl.put(R.layout.info_pole_search, UIPoleSearch.class);
		
		//navi -- setting ups
		viewControl.put(R.layout.navi_car_navigation, UICarNavigation.class);
		viewControl.put(R.layout.navi_set_dest_dialog, SetDestDialog.class);
		viewControl.put(R.layout.navi_home_not_set_dialog, HomeNotSetDialog.class);
		viewControl.put(R.layout.navi_cms_list, UICMSList.class);
		viewControl.put(R.layout.navi_cms_info, UICMSInfo.class);
		viewControl.put(R.layout.navi_routing_path_dialog, RoutingPathDialog.class);
		viewControl.put(R.layout.navi_trip_plan_dialog, TripPlanDialog.class);
		viewControl.put(R.layout.navi_route_poi_dialog, RoutePOIDialog.class);
		
		viewControl.put(R.layout.navi_dest_option_dialog, DestOptionDialog.class);
		viewControl.put(R.layout.navi_map_dialog, MapDialog.class);
		viewControl.put(R.layout.navi_main_dialog, NaviMainDialog.class);
		viewControl.put(R.layout.navi_gpsstatus_dialog, GPSStatusDialog.class);
		viewControl.put(R.layout.navi_menu, NaviMenu.class);
		
		viewControl.put(R.layout.info_location_search, UILocationSearch.class);
		viewControl.put(R.layout.gotcha_sms_confirm, UIGotchaSmsConfirm.class);
		
		viewControl.put(R.layout.gotcha_safenet_setting, UIGotchaSafeNetSetting.class);
		viewControl.put(R.layout.gotcha_safenet_intro, UIGotchaSafeNetIntro.class);
		viewControl.put(R.layout.gotcha_safenet_allow_list, UIGotchaSafeNetAllowList.class);
		viewControl.put(R.layout.gotcha_safenet_allow_select, UIGotchaSafeNetAllowSelect.class);
		viewControl.put(R.layout.gotcha_friend_setting, UIGotchaFriendSetting.class);
		viewControl.put(R.layout.gotcha_safenet_friend_pw, UIGotchaSafeNetFriendPw.class);
		viewControl.put(R.layout.gotcha_sms_location, UIGotchaSmsLocation.class);
		viewControl.put(R.layout.gotcha_sms_geo, UIGotchaSmsGeo.class);
		viewControl.put(R.layout.gotcha_sms_geo_list, UIGotchaSmsGeoList.class);
		viewControl.put(R.layout.gotcha_sms_history_select, UIGotchaSmsHistorySelect.class);
		//POI member
		viewControl.put(R.layout.navi_poi_select, UINaviPOISelect.class);
		//external gps
		viewControl.put(R.layout.external_gps_setting, UIExternalGpsSetting.class);
		//map setting
		viewControl.put(R.layout.navi_map_setting, UINaviMapSetting.class);
		viewControl.put(R.layout.navi_car_ins, UINaviCarINS.class);
		viewControl.put(R.layout.navi_car_ins_setting, UINaviCarINSSetting.class);
		//cctv detour (routing alternative)
		viewControl.put(R.layout.navi_routing_cctv_detour, UINaviRoutingDetour.class);
		//quick button
		viewControl.put(R.layout.navi_quick_button, UINaviQuickButton.class);
		
		//VR
		viewControl.put(R.layout.vr_main, UIVoiceMain.class);
		viewControl.put(R.layout.vr_list, UIVoiceList.class);
		viewControl.put(R.layout.vr_hint, UIVoiceHint.class);
		viewControl.put(R.layout.vr_intro, UIVoiceIntro.class);
		viewControl.put(R.layout.vr_check_download, UIVoiceCheckDownload.class);
		viewControl.put(R.layout.vr_register, UIVoiceRegister.class);
		viewControl.put(R.layout.vr_help, UIVoiceHelp.class);
		
		viewControl.put(R.layout.info_coupon_info, UICouponInfo.class);
		viewControl.put(R.layout.info_coupon_list, UICouponList.class);
		viewControl.put(R.layout.info_coupon_near_list, UICouponNearList.class);

		// Debug screens are mapped without any condition, so any caller that names their layout id
		// can reach them.
		viewControl.put(R.layout.gps_debug_mode, GPSDebugMode.class);
		viewControl.put(R.layout.debug_list, UIDebugList.class);
		
		viewControl.put(R.layout.info_trip_download, UITripDownload.class);
		viewControl.put(R.layout.info_fb_login, UIFBLogin.class);
		
		viewControl.put(R.layout.info_trip_all_list, UITripAllList.class);
		viewControl.put(R.layout.info_trip_list, UITripList.class);
		viewControl.put(R.layout.info_trip_delet_list, UITripDeletList.class);
		viewControl.put(R.layout.info_trip_poi_note, UITripPOINote.class);
		viewControl.put(R.layout.info_trip_help, UITripHelp.class);
		viewControl.put(R.layout.info_tmc_guide_helper, UITMCGuideHelper.class);
		
		//highway cost
		viewControl.put(R.layout.info_highway_cost_main, UIHighwayCostMain.class);
		viewControl.put(R.layout.info_highway_cost_select_list, UIHighwayCostSelectList.class);
		viewControl.put(R.layout.info_highway_cost_direction_select, UIHighwayCostDirectionSelect.class);
		viewControl.put(R.layout.info_highway_cost_select_list_ic, UIHighwayCostSelectListIC.class);
		viewControl.put(R.layout.info_highway_cost_result, UIHighwayCostResult.class);
		viewControl.put(R.layout.info_highway_cost_instruction, UIHighwayCostInstruction.class);
		
		viewControl.put(R.layout.info_coupon_info_list, UICouponInfoList.class);
		
		viewControl.put(R.layout.setting_taipei_news, UITaipeiNews.class);
		
		viewControl.put(R.layout.activity_webbrowser, UIWebBrowserInApp.class);
		
		
		DebugHelper.debugLog("test", "init(): startGAEvent");
	}
	

	
	/* 取得View (上層用) */
	public static View getView(int layoutResId) {
		// Goes through getController, so asking for a view creates the controller, and adds its
		// hidden layout to the frame, if that has not happened yet. Returns null when creation
		// failed.
		UIControl control = getController(layoutResId);
		return (control != null ? control.getView() : null);
	}

	/* 取得Controller (上層用) */
	public static UIControl getController(int layoutResId) {
		UIControl ctrl = null;
		// containsKey followed by get: an id stored with a null value falls through to creation
		// again below.
		if (controllers.containsKey(layoutResId)) {
			ctrl = controllers.get(layoutResId);
		}

		if (ctrl == null) {// new it.
			// An id missing from viewControl passes a null class. createControllerClass then
			// throws inside its try, logs the id and returns null, and that null is cached and
			// returned here.
			ctrl = createControllerClass(layoutResId, viewControl.get(layoutResId));
			// Stored even when null, which is why the null check above, not containsKey, decides
			// whether to build.
			controllers.put(layoutResId, ctrl);
		}

		return ctrl;
	}
	
	/* 設定要顯示的View */
	public static void setUIView(int layoutResId){
		// Skipped for the very first scene, when there is nothing current to hide or to record as
		// previous.
		if(currentViewLayoutResId != -1){	//hide others and setPrevious(current)
			// Set again after recycleViews, which may replace this controller with the one that
			// is displayed.
			getController(layoutResId).setPrevious(currentViewLayoutResId);
			// The outgoing scene is hidden before recycleViews runs. Recycling may drop it from
			// the cache, and a later lookup by its id would then build a new instance instead of
			// reaching this one.
			getController(currentViewLayoutResId).hide();
		}
		// NOTE: the goal is to remove all views and back to default, only for main transition
		// which is used in setUIView(). i.e. setUIView(R.layout.home)
		recycleViews(layoutResId);
		// recycleViews reads currentViewLayoutResId, which still holds the outgoing scene here, to
		// detect leaving car navigation; that is why the fields are updated only after it. If
		// recycling cleared the cache, getController builds a new controller that never received
		// the first setPrevious, so it is set again. Example: from setting_main to home, the first
		// setPrevious goes to a home controller that recycling discards, and this one reaches the
		// new home controller.
		if(currentViewLayoutResId != -1){
			getController(layoutResId).setPrevious(currentViewLayoutResId);
		}
		// display runs on whatever controller is now cached. After recycling, that can be a new
		// one whose layout was just inflated hidden.
		getController(layoutResId).display();
		
		// Bookkeeping runs after display. Going from setting_main to home leaves previous =
		// setting_main and current = virtual = home.
		previousViewLayoutResId = currentViewLayoutResId;//setUIView
		currentViewLayoutResId = layoutResId;
		virtualViewLayoutResId = currentViewLayoutResId;
		
		Log.d("GeoBot","SceneManager.setUIView : "+getController(layoutResId));
	}
	
	/* 只顯示view, 不用把前面的清調*/
	public static void showUIView(int layoutResId){
		// Only the current scene is hidden. A layout shown by an earlier showUIView stays visible
		// unless hideUIView is called for it.
		if(currentViewLayoutResId != -1){	//hide current
			getController(currentViewLayoutResId).hide();
		}
		// Current and previous stay unchanged, which lets hideUIView return to the current scene;
		// only virtual follows the overlay.
		virtualViewLayoutResId = layoutResId;
		// The overlay is built on demand like any scene, so its layout is inflated into the frame
		// on first use. This call never recycles anything.
		getController(layoutResId).display();
		
		Log.d("GeoBot","SceneManager.showUIView : "+getController(layoutResId));
	}
	
	/* 取消被Show的View,會顯示先前的View*/
	public static void hideUIView(int layoutResId){
		// Hides the named layout whether or not it is the overlay. Passing the current id hides
		// it, and the block below then displays it again.
		getController(layoutResId).hide();//hide
		// With no current scene, the named view is only hidden and virtual keeps its old value.
		if(currentViewLayoutResId != -1){//here, it shold be != -1 
			getController(currentViewLayoutResId).display();//show current previous
			virtualViewLayoutResId = currentViewLayoutResId;
		}
		Log.d("GeoBot","SceneManager.hideUIView : "+getController(layoutResId));
	}
	
	/* 取得前一個view的Res id*/
	public static int getPreviousViewId(){
		// Only setUIView changes this value; showUIView, hideUIView and setCurrentViewLayoutResId
		// leave it as it is.
		return previousViewLayoutResId;
	}
	/* 取得Activity */
	public static Activity getActivity(){
		return activity;
	}
	
	/* 建立Control */
	private static UIControl createControllerClass(int layoutResId, Class<?> controlClass){
		// A scene whose screen is now an Activity (home, info main) is opened as that Activity.
		if (controlClass != null && Activity.class.isAssignableFrom(controlClass)) {
			// Nothing is inflated or added to root for such a class, so this controller gets no
			// view; its display starts the Activity instead.
			UIControl scene = new ActivityScene(controlClass);
			scene.setActivity(activity);
			return scene;
		}
		UIControl ctrl = null;
		// The inflater comes from NaviKing.getInstance(), not from the stored activity.
		LayoutInflater inflater = (LayoutInflater) NaviKing.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		View view = null;
		
		try {
			// Inflated with no parent, so layout params on the XML root are not applied. addView
			// then attaches the view with NaviKing.DEF_FRAME_LAYOUTPARAMS instead.
			view = inflater.inflate(layoutResId, null);
			root.addView(view, NaviKing.DEF_FRAME_LAYOUTPARAMS);
			// newInstance needs a no-argument constructor it can reach. A class that is not a
			// UIControl fails this cast and ends in the generic catch below.
			ctrl = (UIControl) controlClass.newInstance();
			ctrl.setActivity(activity);
			ctrl.setView(view);
			// Each new scene starts GONE, so stacking it in the frame shows nothing until
			// display() is called.
			ctrl.getView().setVisibility(View.GONE);//set gone first
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("SceneManager","Control for "+layoutResId+" not found");
		}
		
		// Null when any step in the try threw; getController caches that null.
		return ctrl;
	}

	/* Get/Set */
	public static int getVirtualViewLayoutResId() {
		// Tells what the user sees, including overlays; getCurrentViewLayoutResId gives the base
		// scene instead.
		return virtualViewLayoutResId;
	}
	public static int getCurrentViewLayoutResId() {
		return currentViewLayoutResId;
	}
	public static void setCurrentViewLayoutResId(int currenResId) {
		// Moves current and virtual without hiding or displaying anything and without touching
		// previous, so what is on screen is left to the caller.
		currentViewLayoutResId = currenResId;
		virtualViewLayoutResId = currentViewLayoutResId;
	}

	/**
	 * Returns the live cache map itself, so changes made through it affect what getController
	 * finds.
	 */
	public static Map<Integer, UIControl> getControllers() {
		return controllers;
	}

	public static void setControllers(Map<Integer, UIControl> controllers) {
		// Replaces the cache as a whole; ids missing from the new map are rebuilt on their next
		// lookup. inflateLayout can give the controllers in such a map fresh views.
		SceneManager.controllers = controllers;
	}

	/**
	 * Recycles the view controllers when going back to home or when leaving car navi.
	 * Going to info main keeps only info main's controller.
	 */
	private static void recycleViews(int layoutResId) {
		// Going home drops every controller and removes every view from the frame; setUIView then
		// builds a new home controller.
		if (layoutResId == R.layout.home) {
			
			for (Integer key : controllers.keySet()) {
				UIControl ctrl = controllers.get(key);
			}

			clearAndRemoveAll();
		} else if (layoutResId == R.layout.info_main) {
			/* Remove all views but remain info main's controller */
			UIControl ctrl = controllers.get(layoutResId);
			if (ctrl != null) {
				View view = ctrl.getView();
				// Clearing everything and then putting the saved controller back is how only this
				// one entry survives. Its view was removed from root with all the others, hence it
				// is re-added below.
				clearAndRemoveAll();
				controllers.put(layoutResId, ctrl);
				// Re-attached with the same params used at creation, so it fills the frame as
				// before. Info main's screen is an Activity now, whose scene has no view.
				if (view != null) {
					root.addView(view, NaviKing.DEF_FRAME_LAYOUTPARAMS);
				}
			}
		} else if (currentViewLayoutResId == R.layout.navi_car_navigation) {
			for (Integer key : controllers.keySet()) {
				UIControl ctrl = controllers.get(key);
			}

			clearAndRemoveAll();
		}
	}

	private static void clearAndRemoveAll() {

		// Cache and frame are emptied together, so the next getController for any id inflates its
		// layout anew.
		controllers.clear();
		root.removeAllViews();
		// Only a hint to the runtime to collect the views just dropped.
		System.gc();

	}
	
	public static void inflateLayout(Activity activity, Map<Integer, UIControl> controllers) {
		// Works on the frame of the activity passed in, not on the static root. The static
		// activity and root fields are left unchanged.
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.framelayout);
		root.removeAllViews();
		System.gc();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each key is used as a layout resource id. Each value must be non-null, since setActivity
		// and setView are called on it directly.
		for (Integer key : controllers.keySet()) {
			UIControl ctrl = controllers.get(key);

			View view = inflater.inflate(key, null);
			root.addView(view, NaviKing.DEF_FRAME_LAYOUTPARAMS);

			ctrl.setActivity(activity);
			ctrl.setView(view);
			// Every rebound scene starts hidden; nothing is displayed by this method.
			ctrl.getView().setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Stands for a scene whose screen is an Activity now: displaying it starts that Activity.
	 */
	public static class ActivityScene extends UIControl {
		/**
		 * The Activity class that display starts; it is fixed for the life of this scene.
		 */
		private final Class<?> activityClass;

		/**
		 * Package-private, so only code in this package, such as createControllerClass, can create
		 * one.
		 */
		ActivityScene(Class<?> activityClass) {
			this.activityClass = activityClass;
		}

		@Override
		public void display() {
			// Makes a new startActivity call with an explicit Intent every time display runs, so
			// setUIView or showUIView on this id starts the Activity again each time.
			activity.startActivity(new Intent(activity, activityClass));
		}

		/**
		 * Does nothing, so hideUIView, or setUIView away from this scene, does not finish or
		 * otherwise touch the started Activity.
		 */
		@Override
		public void hide() {
		}

		/**
		 * There is no view to set up or tear down, so init and the two sub-view hooks below are
		 * empty.
		 */
		@Override
		protected void init() {
		}

		@Override
		protected void loadSubViews() {
		}

		@Override
		protected void unloadSubViews() {
		}
	}
}
