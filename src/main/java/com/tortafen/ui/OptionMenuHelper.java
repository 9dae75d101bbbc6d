/*
 * Builds action-bar option menus from one int code. A few exact codes each produce a fixed set of
 * items and stop early. Any other code falls through a series of checks, some matching exact
 * values and others testing single bits, and each check that matches adds one item. Many item ids
 * reuse the code or bit that triggered them, so a selection handler can compare the chosen id
 * against the same constants the caller passed in. The single static method keeps no state between
 * calls, and the order of the checks sets the order in which items are added.
 */
package com.tortafen.ui;

import android.view.Menu;
import android.view.MenuItem;

import com.tortafen.naviking.std.R;

/**
 * Declares no instance fields; callers use its static method directly with the menu to fill.
 */
public class OptionMenuHelper {
	protected static String TAG = "OptionMenuHelper";

	/**
	 * Items are appended to whatever the menu already holds; only the 256 case clears it first.
	 */
	public static void populateMenu(Menu menu, int flags) {
		// The do block exists so that each exact-code branch can break out and skip every later
		// check; the loop condition reads this flag, which is assigned once, before the try.
		Boolean noSuchMethodError = false;
		do {
			noSuchMethodError = (flags & 0) > 0;
			if (noSuchMethodError) {
				menu.clear();
				break;
			}
			// A NoSuchMethodError from any menu or item call inside this block ends the sequence
			// at that point, and items added before it stay in the menu.
			try {
				// Codes 1073741828 to 1073741831 all add back, forward and reload with ids
				// 1073741826, 1073741825 and 1073741827; they differ only in which arrow icons use
				// a disabled drawable.
				Boolean fullBackForward = flags == 1073741828;
				if (fullBackForward) {
					// Every add passes Menu.NONE for group and order, so where an item lands
					// depends on when it is added.
					menu.add(Menu.NONE, 1073741826,
							Menu.NONE, R.string.acton_bar_item_back)
							.setIcon(R.drawable.icon_head_back)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741825,
							Menu.NONE,
							R.string.acton_bar_item_forward).setIcon(
							R.drawable.icon_head_forward)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741827,
							Menu.NONE,
							R.string.acton_bar_item_reload).setIcon(
							R.drawable.icon_head_reload)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					// Each branch in this group ends with break, so these codes get exactly these
					// three items and nothing from the checks further down.
					break;
				}
				// Same three items as the previous branch; only the forward icon switches to its
				// disabled drawable.
				Boolean bForwardDis = flags == 1073741829;
				if (bForwardDis) {
					menu.add(Menu.NONE, 1073741826,
							Menu.NONE, R.string.acton_bar_item_back)
							.setIcon(R.drawable.icon_head_back)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741825,
							Menu.NONE,
							R.string.acton_bar_item_forward).setIcon(
							R.drawable.icon_head_forward_disable)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741827,
							Menu.NONE,
							R.string.acton_bar_item_reload).setIcon(
							R.drawable.icon_head_reload)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}
				// Here only the back icon is disabled; forward keeps its normal drawable.
				Boolean bBackDis = flags == 1073741830;
				if (bBackDis) {
					menu.add(Menu.NONE, 1073741826,
							Menu.NONE, R.string.acton_bar_item_back)
							.setIcon(R.drawable.icon_head_back_disable)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741825,
							Menu.NONE,
							R.string.acton_bar_item_forward).setIcon(
							R.drawable.icon_head_forward)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741827,
							Menu.NONE,
							R.string.acton_bar_item_reload).setIcon(
							R.drawable.icon_head_reload)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}
				// Both arrows use their disabled drawables, while reload stays normal in all four
				// variants.
				Boolean bBackForwardDis = flags == 1073741831;
				if (bBackForwardDis) {
					menu.add(Menu.NONE, 1073741826,
							Menu.NONE, R.string.acton_bar_item_back)
							.setIcon(R.drawable.icon_head_back_disable)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741825,
							Menu.NONE,
							R.string.acton_bar_item_forward).setIcon(
							R.drawable.icon_head_forward_disable)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menu.add(Menu.NONE, 1073741827,
							Menu.NONE,
							R.string.acton_bar_item_reload).setIcon(
							R.drawable.icon_head_reload)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}
				// Codes 536870912 to 536870916 each add a single text-only item whose id equals
				// the code, then stop.
				Boolean bKMPT_TWO_WAY = flags == 536870912;
				if (bKMPT_TWO_WAY) {
					menu.add(Menu.NONE, 536870912, Menu.NONE,
							R.string.acton_bar_item_kmpt_two_way)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}
				Boolean bKMPT_POSITIVE_WAY = flags == 536870913;
				if (bKMPT_POSITIVE_WAY) {
					menu.add(Menu.NONE, 536870913, Menu.NONE,
							R.string.acton_bar_item_kmpt_positive_way)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}
				Boolean bKMPT_REVERSE_WAY = flags == 536870914;
				if (bKMPT_REVERSE_WAY) {
					menu.add(Menu.NONE, 536870914, Menu.NONE,
							R.string.acton_bar_item_kmpt_reverse_way)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}
				Boolean bKMPT_POSITIVE_WAY2 = flags == 536870915;
				if (bKMPT_POSITIVE_WAY2) {
					menu.add(Menu.NONE, 536870915, Menu.NONE,
							R.string.acton_bar_item_kmpt_positive_way2)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}
				Boolean bKMPT_REVERSE_WAY2 = flags == 536870916;
				if (bKMPT_REVERSE_WAY2) {
					menu.add(Menu.NONE, 536870916, Menu.NONE,
							R.string.acton_bar_item_kmpt_reverse_way2)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					break;
				}

				// Parking codes 513 and 514 each add the other code's item plus the route list
				// with id 512, so each screen offers the entry for its counterpart.
				Boolean bOM_PARKING = flags == 513;
				if (bOM_PARKING) {
					menu.add(Menu.NONE, 514,
							Menu.NONE,
							R.string.acton_bar_item_parking_rate).setIcon(
							R.drawable.head_icon_money)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					menu.add(Menu.NONE, 512,
							Menu.NONE,
							R.string.route_show_route_list).setIcon(
							R.drawable.head_icon_list)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					// The break matters here: 513 is 0x201, so falling through would reach the
					// 0x200 bit test below and add a second item with id 512. The same holds for
					// 514 (0x202), 515 (0x203) and 516 (0x204).
					break;
				}
				Boolean bOM_PARKING_RATE = flags == 514;
				if (bOM_PARKING_RATE) {
					menu.add(Menu.NONE, 513, Menu.NONE,
							R.string.acton_bar_item_parking_stall).setIcon(
							R.drawable.head_icon_parking_space)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					menu.add(Menu.NONE, 512,
							Menu.NONE,
							R.string.route_show_route_list).setIcon(
							R.drawable.head_icon_list)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					break;
				}

				Boolean bOM_PARKING_RLIST = flags == 515;
				if (bOM_PARKING_RLIST) {
					// Codes 515 and 516 both add a refresh item, but with ids 515 and 516, so the
					// two refresh selections can be told apart by id.
					menu.add(Menu.NONE, 515,
							Menu.NONE, R.string.acton_bar_item_refreash)
							.setIcon(R.drawable.head_icon_refresh)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					menu.add(Menu.NONE, 512,
						Menu.NONE,
						R.string.route_show_route_list).setIcon(R.drawable.head_icon_list)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					break;
				}

				Boolean bOM_PARKING_DETAIL = flags == 516;
				if (bOM_PARKING_DETAIL) {
					menu.add(Menu.NONE, 516, Menu.NONE,
							R.string.acton_bar_item_refreash)
							.setIcon(R.drawable.head_icon_refresh)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					menu.add(Menu.NONE, 512,
							Menu.NONE, R.string.route_show_route_list)
						.setIcon(R.drawable.head_icon_list)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					break;
				}
				
				//Quick Menu
				Boolean bIsQuickMenu = (flags & 0x10) > 0;
				// From here on nothing breaks early, so bit tests combine: flags 0x30 (48) adds
				// the quick item with id 16 and then the more item with id 32.
				if(bIsQuickMenu){
					menu.add(Menu.NONE, 16,Menu.NONE,
							R.string.acton_bar_item_quick)
							.setIcon(R.drawable.head_icon_quick)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				// Codes 257 and 258 are exact values, not bits. Their items use
				// SHOW_AS_ACTION_ALWAYS, so they stay in the bar even when space is short, unlike
				// the IF_ROOM items elsewhere.
				Boolean FavoriteList_Edit = flags == 257;
				Boolean FavoriteList_EditOver = flags == 258;
				
				if (FavoriteList_Edit) {
					menu.add(Menu.NONE, 259,
							Menu.NONE,
							R.string.acton_bar_item_sort).setIcon(
							R.drawable.head_icon_sort)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					menu.add(Menu.NONE, 257, Menu.NONE,
							R.string.acton_bar_item_edit).setIcon(
							R.drawable.head_icon_edit)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				}
				Boolean bEditOver = FavoriteList_EditOver;
				// Code 258 adds the same sort and edit items as 257, plus an add-category item
				// with id 258.
				if (bEditOver) {
					menu.add(Menu.NONE, 259,
							Menu.NONE,
							R.string.acton_bar_item_sort).setIcon(
							R.drawable.head_icon_sort)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					menu.add(Menu.NONE, 257, Menu.NONE,
							R.string.acton_bar_item_edit).setIcon(
							R.drawable.head_icon_edit)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					menu.add(Menu.NONE, 258, Menu.NONE,
							R.string.acton_bar_item_add_new_classify)
							.setIcon(R.drawable.head_icon_add)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				Boolean FavoriteList_Done = flags == 256;
				
				// For 256 the clear runs after the earlier checks, which add nothing for this
				// exact value, so Done ends up as the only item.
				if (FavoriteList_Done) {
					menu.clear();
					menu.add(Menu.NONE, 256, Menu.NONE,
							R.string.acton_bar_item_done)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}

				Boolean bIsMore = (flags & 0x20) > 0;
				// Bit 0x20 and bit 0x200000 both add an item with the same "more" label, but their
				// ids (32 and 2097152) let a handler treat them separately.
				if(bIsMore){
					menu.add(Menu.NONE, 32, Menu.NONE,
							R.string.acton_bar_item_more)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//view map=========================================
				Boolean bIsViewMap = flags == 64;
				// Unlike its neighbours, this is an exact match. 64 alone adds view map, while
				// 0x50 does not, although 0x50 still adds the quick item through bit 0x10.
				if(bIsViewMap){
					menu.add(Menu.NONE,64,Menu.NONE,
							R.string.acton_bar_item_view_map)
							.setIcon(R.drawable.head_icon_viewmap)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//view map end===============================
				//锁城市
				Boolean bIsLockCity = (flags & 0x80) > 0;
				if(bIsLockCity){
					menu.add(Menu.NONE, 128,Menu.NONE,
							R.string.acton_bar_item_city_filter)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//路線列表
				Boolean bIsRouteList = (flags & 0x200) > 0;
				// This is the same id 512 route-list item that the parking branches add before
				// they break.
				if(bIsRouteList){
					menu.add(Menu.NONE, 512,Menu.NONE,
							R.string.route_show_route_list)
							.setIcon(R.drawable.head_icon_list)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//增加路線
				Boolean bIsAddRoute = (flags & 0x400) > 0;
				if(bIsAddRoute){
					menu.add(Menu.NONE, 1024,
							Menu.NONE, R.string.route_add_route)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//reCAPTCHA
				Boolean bIsReCAPTCHA = (flags & 0x800) > 0;
				if(bIsReCAPTCHA){
					menu.add(Menu.NONE, 2048,
							Menu.NONE, R.string.menu_ask_captcha)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				Boolean bIsUIback = (flags & 0x1000) > 0;
				if(bIsUIback){
					menu.add(Menu.NONE, 4096,
							Menu.NONE, R.string.menu_next)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//註冊
				Boolean bIsUIregister = (flags & 0x2000) > 0;
				if(bIsUIregister){
					menu.add(Menu.NONE, 8192,
							Menu.NONE, R.string.meun_register)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//登入
				Boolean bIsUILogin = (flags & 0x4000) > 0;
				if(bIsUILogin){
					menu.add(Menu.NONE, 16384,
							Menu.NONE, R.string.meun_login)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//開始導航
				Boolean bIsStartNavi = (flags & 0x8000) > 0;
				if(bIsStartNavi){
					menu.add(Menu.NONE, 32768,
							Menu.NONE, R.string.route_start_navi)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//改變
				Boolean bIsChangeSearch = (flags & 0x10000) > 0;
				if(bIsChangeSearch){
					menu.add(Menu.NONE, 65536,
							Menu.NONE, R.string.ui_meun_change)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//改變/切换地图
				Boolean bIsChangeMap = (flags & 0x20000) > 0;
				// Bits 0x10000 and 0x20000 share the ui_meun_change label; they differ by id
				// (65536 and 131072), and only the map variant gets an icon.
				if(bIsChangeMap){
					menu.add(Menu.NONE, 131072,
							Menu.NONE, R.string.ui_meun_change)
							.setIcon(R.drawable.head_icon_viewmap)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//回家
				Boolean bIsGoHome = (flags & 0x40000) > 0;
				if(bIsGoHome){
					menu.add(Menu.NONE, 262144,
							Menu.NONE, R.string.menu_home)
							.setIcon(R.drawable.head_icon_home)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//隱藏資訊
				Boolean bIsHideInfo = (flags & 0x80000) > 0;
				if(bIsHideInfo){
					menu.add(Menu.NONE, 524288,
							Menu.NONE, R.string.menu_hide_info)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//刪除行程
				Boolean bIsDeletePlan = (flags & 0x1000000) > 0;
				// Bit 0x1000000 is tested before 0x100000, so when both are set the delete item is
				// added ahead of share.
				if(bIsDeletePlan){
					menu.add(Menu.NONE, 16777216,
							Menu.NONE, R.string.acton_bar_item_delete_plan)
							.setIcon(R.drawable.head_icon_delete)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//分享
				Boolean bIsShared = (flags & 0x100000) > 0;
				if(bIsShared){
					menu.add(Menu.NONE, 1048576,
							Menu.NONE, R.string.ui_meun_share)
							.setIcon(R.drawable.head_icon_share)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				Boolean bIsMoreTrip = (flags & 0x200000) > 0;
				if(bIsMoreTrip){
					menu.add(Menu.NONE, 2097152,
							Menu.NONE, R.string.acton_bar_item_more)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//add new trip
				boolean bIsAddNewTrip = (flags & 0x400000) > 0;
				if(bIsAddNewTrip){
					menu.add(Menu.NONE, 4194304,
							Menu.NONE, R.string.acton_bar_item_add_new_trip)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//add new attraction
				boolean bIsAddNewAttraction = (flags & 0x800000) > 0;
				if(bIsAddNewAttraction){
					menu.add(Menu.NONE, 8388608,
							Menu.NONE, R.string.acton_bar_item_add_new_attraction)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//View Map
				boolean bIsViewAttractionMap = (flags & 0x2000000) > 0;
				if(bIsViewAttractionMap){
					menu.add(Menu.NONE, 33554432,
							Menu.NONE,
							R.string.acton_bar_item_map)
							.setIcon(R.drawable.head_icon_viewmap)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//Edit Over
				boolean bIsEditAttractionOver = (flags & 0x4000000) > 0;
				if(bIsEditAttractionOver){
					menu.add(Menu.NONE, 67108864,
							Menu.NONE,
							R.string.acton_bar_item_edit_over)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				//關閉语音识别
				boolean bIsCloseVoiceRecognize = (flags & 0x8000000) > 0;
				if(bIsCloseVoiceRecognize){
					menu.add(Menu.NONE, 134217728,
							Menu.NONE,
							R.string.acton_bar_item_close_voice_recognize)
							.setIcon(R.drawable.head_icon_close)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
				boolean bIsClearHistory = flags == 268435456;
				
				// Another exact match: 268435456 is 0x10000000, a bit none of the earlier tests
				// look at, so this code adds only the clear-history item.
				if (bIsClearHistory) {
					menu.add(Menu.NONE, 268435456, Menu.NONE,
							R.string.acton_bar_item_clear_history).setIcon(R.drawable.head_icon_delete)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			} catch (NoSuchMethodError e) {
				// The method still returns normally after the trace is printed, so the caller gets
				// whatever part of the menu was built before the error.
				e.printStackTrace();
			}

		} while (noSuchMethodError);
		

	}
}
