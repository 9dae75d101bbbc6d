/*
 * Lets the user lay out a trip's attractions day by day before saving it. restoreArguments
 * supplies fromSource and the plan params, loadDayPlans builds dayPlans from nothing, from the
 * locally stored sorted POIs, or from the raw plan detail JSON kept in NaviSettings, and setupTabs
 * turns each day into a TabHost tab whose view is the TripTabContent at the same index in dayTabs.
 * The done menu item either offers to discard an empty plan or numbers every attraction, saves the
 * POIs locally and uploads them when online, queueing the plan id otherwise. Upload completion and
 * the discard dialog both leave for the trip main page or the plan preview and finish this screen.
 */
package com.tortafen.ui.trip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.AttractionInfo;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.TravelPlan;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.LifecycleListener;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.widget.TeachingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 旅程景點
 * 
 */
public class UITripAttractions extends BaseActivity implements TabHost.TabContentFactory {

	TabHost tabHost;
	TextView emptyHint;
	Button newAttractionButton;

	/**
	 * The outer index is the day, starting at 0, and the inner index is the order within that day.
	 * The tabs, the 20-attraction limit, isEmptyPlan and collectScenes all read this list.
	 */
	ArrayList<ArrayList<AttractionInfo>> dayPlans;
	/**
	 * Kept parallel to the tabs: entry i is the content for the tab tagged String.valueOf(i),
	 * which createTabContent looks up.
	 */
	ArrayList<TripTabContent> dayTabs;

	/* prepare required fields */
	String[] planParams = { "", "", "" };

	/**
	 * Set only on the fromSource 1 path; uploadOrSave and navigateAfterUpload read the current
	 * edit id from NaviSettings instead.
	 */
	String planId;
	/**
	 * Chooses the loadDayPlans path: 0 starts empty, 1 loads stored POIs for planParams[0], and 2
	 * parses the saved raw plan detail. It comes from the bundle_from extra and is 0 when that
	 * extra is absent.
	 */
	int fromSource;

	/**
	 * Passed to the upload task; its callbacks show and dismiss progressDialog and then navigate
	 * away.
	 */
	LifecycleListener uploadCallback;
	ProgressDialog progressDialog;

	MenuRefreshListener refreshListener;
	/**
	 * When true, setupTabs selects the tab index saved in NaviSettings instead of tab 0.
	 */
	boolean getPosFromTab = false;

	TeachingDialog loadingDialog;
	AttractionInfo planData;
	/**
	 * Tab that was current when the new-attraction button was pressed, clamped to at least 0.
	 */
	int currentTab;

	static public interface MenuRefreshListener {

		public void onRefresh();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();

		// refreshListener must exist before setupTabs, because each TripTabContent is created with
		// it.
		initRefreshListener();

		// loadDayPlans must run before setupTabs, which builds one tab per dayPlans entry. Both
		// read fields filled by restoreArguments and initViews, so those must already have run.
		loadDayPlans();

		setupTabs();

		// On the first visit only, this shows the teaching dialog and records that it was shown.
		checkFirstLaunch();

		initUploadCallback();

	}

	@Override
	public String getAnalyticsPageName() {
		return getString(R.string.ga_page_view_trip_create2_2);
	}

	void initRefreshListener() {

		refreshListener = new MenuRefreshListener() {

			@Override
			public void onRefresh() {
				refreshMenuState();
			}
		};

	}

	void checkFirstLaunch() {

		if (!NaviSettings.isNaviTripAttractionsTeachingPage(this)) {

			showLoadingDialog();

			NaviSettings.setNaviTripAttractionsTeachingPage(this, true);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A teaching dialog that is still showing is re-initialised after the configuration
		// change.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.init();
		}

		// Old tabs are removed first; otherwise setupTabs would append a second set of day
		// tabs. setupTabs also rebuilds dayTabs from dayPlans.
		tabHost.clearAllTabs();

		setupTabs();

	}

	void loadDayPlans() {

		// dayPlans is reassigned on each of the three paths. On fromSource 0 it stays empty, so
		// setupTabs adds a single empty day 1 tab.
		if (fromSource == 0) {
			dayPlans = new ArrayList<ArrayList<AttractionInfo>>();
		} else if (fromSource == 1) {

			dayPlans = new ArrayList<ArrayList<AttractionInfo>>();

			if (planParams != null && planParams.length > 0) {
				// Without a non-empty plan id in planParams[0], the 1 path also leaves dayPlans
				// empty.
				if (!planParams[0].equals("")) {

					planId = planParams[0];

					// Stored POIs grouped per day are converted into the AttractionInfo groups the
					// tabs display.
					ArrayList<ArrayList<PoiInfo>> data = TripManager.loadSortedPois(this, planId);

					dayPlans = new ArrayList<ArrayList<AttractionInfo>>();

					dayPlans = TripManager.PlanConverter.toPoiGroups(data);

				}
			}

		} else if (fromSource == 2) {

			// The 2 path reads the raw plan detail JSON saved in NaviSettings as the current edit
			// plan, the same value UITripCreate writes.
			String planDetailJson = NaviSettings.TripPlanState.getTripCurrentEditRawPlanDetail(this);

			TravelPlan editingPoints = null;
			if (planDetailJson != null && planDetailJson.length() > 0) {

				// Malformed JSON is swallowed, which leaves editingPoints null and dayPlans empty
				// instead of failing the screen.
				try {

					JSONObject planJo = new JSONObject(planDetailJson);

					editingPoints = new TravelPlan(planJo);

				} catch (JSONException e) {

				}

			}

			dayPlans = new ArrayList<ArrayList<AttractionInfo>>();

			if (editingPoints != null) {
				// groupPoisByDay splits the plan's POIs into per-day lists before conversion.
				ArrayList<ArrayList<PoiInfo>> pGroup = editingPoints.groupPoisByDay();

				dayPlans = TripManager.PlanConverter.toPoiGroups(pGroup);
			}
		}

	}

	/**
	 * Used only when dayPlans is empty. It gives the screen one day 1 tab backed by a fresh empty
	 * list at dayTabs index 0; that list is not added to dayPlans.
	 */
	private void addDefaultTab() {

		addDayTab(new ArrayList<AttractionInfo>());

		String dayStr = getString(R.string.which_day, 1);

		if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
			TabHost.TabSpec ts = tabHost.newTabSpec(String.valueOf(0)).setIndicator(dayStr).setContent(this);
			tabHost.addTab(ts);
		} else {
			TabHost.TabSpec ts = tabHost.newTabSpec(String.valueOf(0)).setIndicator(dayStr).setContent(this);
			tabHost.addTab(ts);
		}

		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);

		// getDimension returns pixels, so dividing by density converts back to dp for a
		// COMPLEX_UNIT_DIP size. For example, 21 px at density 1.5 sets 14 dip.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.tag_font_text_size)
				/ getResources().getDisplayMetrics().density);

		tv.setTextColor(getResources().getColor(R.color.text_main));
	}

	private void setupTabs() {

		// dayTabs is recreated on each call so its indices match the tabs added below, including
		// after a configuration change.
		dayTabs = new ArrayList<TripTabContent>();

		// A TabHost found by id needs setup() before tabs can be added.
		tabHost.setup();

		for (int i = 0; i < dayPlans.size(); i++) {

			// The content entry is added before its tab, so createTabContent finds dayTabs.get(i)
			// when the tab's view is built.
			addDayTab(dayPlans.get(i));

			String dayStr = getString(R.string.which_day, i + 1);

			if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
				// The tag is the day index as a string, which createTabContent parses back into a
				// dayTabs index. Day i gets the label for day i + 1.
				TabHost.TabSpec ts = tabHost.newTabSpec(String.valueOf(i)).setIndicator(dayStr).setContent(this);
				tabHost.addTab(ts);
				tabHost.setCurrentTab(i);
			} else {
				TabHost.TabSpec ts = tabHost.newTabSpec(String.valueOf(i)).setIndicator(dayStr).setContent(this);
				tabHost.addTab(ts);
				tabHost.setCurrentTab(i);
			}

			// Child i of the tab widget is the indicator that was just added.
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.tag_font_text_size)
					/ getResources().getDisplayMetrics().density);

			tv.setTextColor(getResources().getColor(R.color.text_main));

		}

		if (dayPlans.size() == 0) {

			addDefaultTab();

		}

		// Defaults to the first tab, overriding the last tab that the loop selected.
		int selctedIndex = 0;

		// restore the tab that was selected before leaving this page
		if (getPosFromTab) {

			// This is the index the new-attraction button stored before opening the info screen.
			selctedIndex = NaviSettings.TripPlanState.getTripCurrentSelectedPageIndex(this);

		}

		tabHost.setCurrentTab(selctedIndex);

	}

	private void addDayTab(ArrayList<AttractionInfo> attractionList) {

		TripTabContent tabContent = new TripTabContent(this, attractionList, refreshListener);

		dayTabs.add(tabContent);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Recomputed from dayPlans on every resume.
		updateEmptyHint();

	}

	/**
	 * 控制 一個景點都沒有時 的提示文字
	 */
	public void updateEmptyHint() {

		// collectScenes also renumbers every attraction as a side effect. The hint shows only when
		// no day holds any attraction.
		ArrayList<AttractionInfo> scenes = collectScenes();

		if (scenes != null && scenes.size() > 0) {
			emptyHint.setVisibility(View.GONE);
		} else {
			emptyHint.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item is reported as handled by returning true, including ids not matched here.
		switch (item.getItemId()) {
		case android.R.id.home:

			// Leaving via home discards local data for the plan in planParams[0] before closing.
			discardPlan();

			finish();
			break;

		// 完成
		case 67108864:

			// When no day has any attraction, the user is asked to give up or continue instead of
			// saving.
			if (isEmptyPlan(dayPlans)) {

				createDiscardDialog().show();

			} else {

				uploadOrSave();

			}

			break;

		}

		return true;
	}

	void discardPlan() {

		// A plan id with the temporary prefix has its record deleted from the store. The cached
		// plan data is cleared in every case.
		if (planParams[0].startsWith("temp_crate_plan_id")) {

			ArrayList<String> planIds = new ArrayList<String>();

			planIds.add(planParams[0]);

			TripManager.TripDataStore.deletePlanIds(this, planIds);
		}

		TripManager.clearPlanData(this, planParams[0]);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only the first menu passed in is kept in optionsMenu, and refreshMenuState acts on that
		// stored menu.
		if (optionsMenu == null) {
			optionsMenu = menu;
		}

		OptionMenuHelper.populateMenu(menu, 67108864);

		refreshMenuState();

		return true;
	}

	public void refreshMenuState() {

		// Does nothing until onCreateOptionsMenu has stored the menu.
		if (optionsMenu != null) {

			// The enabled state comes from the saved raw plan detail in NaviSettings, not from
			// dayPlans.
			String planDetailJson = NaviSettings.TripPlanState.getTripCurrentEditRawPlanDetail(this);

			TravelPlan editingPoints = null;
			if (planDetailJson != null && planDetailJson.length() > 0) {

				try {
					JSONObject planJo = new JSONObject(planDetailJson);

					editingPoints = new TravelPlan(planJo);

				} catch (JSONException e) {

				}

			}

			boolean hasPois = false;

			// Missing, unparsable or POI-free detail all leave hasPois false.
			if (editingPoints != null && editingPoints.pois != null && editingPoints.pois.size() > 0) {
				hasPois = true;
			}

			// All items are enabled or disabled together. The first item also swaps between the
			// normal and the disabled ok icon.
			for (int i = 0; i < optionsMenu.size(); i++) {
				optionsMenu.getItem(i).setEnabled(hasPois);
			}

			if (optionsMenu.size() > 0) {
				if (hasPois) {
					optionsMenu.getItem(0).setIcon(R.drawable.head_icon_ok);
				} else {
					optionsMenu.getItem(0).setIcon(R.drawable.head_icon_ok_disable);
				}
			}

		}

	}

	/**
	 * Sums the sizes of all day lists. For example, [[], [a, b]] gives 2 and returns false, while
	 * no days or only empty days return true.
	 */
	boolean isEmptyPlan(ArrayList<ArrayList<AttractionInfo>> poiGroups) {

		int count = 0;

		for (ArrayList<AttractionInfo> group : poiGroups) {
			count += group.size();
		}

		return (count == 0) ? true : false;
	}

	protected void uploadOrSave() {

		// Every attraction is numbered by day and order before it is saved and uploaded.
		ArrayList<AttractionInfo> arraylist = collectScenes();

		// update local plan pois
		String planId = NaviSettings.TripPlanState.getTripCurrentEditPlanId(this);

		// Read before the local POI update below, so the name, day count and parsed status come
		// from the stored plan.
		PlanSummary plan = TripManager.TripDataStore.getPlan(this, planId);

		// The local POIs are saved first, so they are kept whether the upload runs or not.
		TripManager.updatePlanPois(this, planId, arraylist);

		// Status falls back to DEFAULT_DAY when the stored plan JSON does not parse into a plan.
		int planStatus = TripManager.DEFAULT_DAY;

		TravelPlan editingPlan = plan.parsePlan();

		if (editingPlan != null) {
			planStatus = editingPlan.status;
		}

		// upload plan detail
		if (AppUtils.checkNetwork(this)) {

			// The tag is passed as an empty string; navigation then waits for uploadCallback.
			ArrayList<String> params = buildUploadParams(planId, plan.name, "", planStatus, plan.planDays);

			TripManager.TripSyncTasks.uploadPlanChanges(this, uploadCallback, params, arraylist);

		} else {
			// When offline, the id joins the list of plans still to upload and the screen leaves
			// at once.
			appendPlanId(planId);

			navigateAfterUpload();

		}

	}

	/**
	 * Builds a positional list in the order id, name, tag, status, days. For example, ("p1",
	 * "Trip", "", 0, 3) gives [p1, Trip, , 0, 3].
	 */
	private ArrayList<String> buildUploadParams(String pId, String name, String tag, int status, int days) {
		ArrayList<String> params = new ArrayList<String>();

		params.add(pId);
		params.add(name);
		params.add(tag);
		params.add(String.valueOf(status));
		params.add(String.valueOf(days));

		return params;

	}

	/**
	 * 上傳完畢, 決定要回我的旅行還是行程詳情
	 */
	private void navigateAfterUpload() {

		String planId = NaviSettings.TripPlanState.getTripCurrentEditPlanId(this);

		// A temporary id marks a plan created in UITripCreate, which returns to page 1 of the trip
		// main screen. A real id opens that plan's preview with status 2. The screen finishes
		// either way.
		boolean isTempId = (planId.startsWith("temp_crate_plan_id"));

		if (isTempId) {
			openTripMain(isTempId);
		} else {
			openTripPreview(planId);
		}

		finish();

	}

	private void appendPlanId(String planId) {

		StringBuilder sb = new StringBuilder();
		// Appends the id plus a trailing comma to the stored list. For example, a stored "p1,"
		// becomes "p1,p2,".
		sb.append(NaviSettings.TripPlanState.getTripMemberNeedUploadPlanId(getApplicationContext())).append(planId)
				.append(",");

		NaviSettings.TripPlanState.setTripMemberNeedUploadPlanId(getApplicationContext(), sb.toString());

	}

	private ArrayList<AttractionInfo> collectScenes() {

		// Returns an empty list, never null, when dayPlans is null.
		ArrayList<AttractionInfo> source = new ArrayList<AttractionInfo>();

		if (dayPlans == null) {
			return source;
		}

		for (int dayIndex = 0; dayIndex < dayPlans.size(); dayIndex++) {

			ArrayList<AttractionInfo> attractions = dayPlans.get(dayIndex);

			if (attractions != null) {
				// order and dayIndex are both 1-based. For example, the third attraction of the
				// second day gets dayIndex 2 and order 3. A null day list is skipped but still
				// uses up its day number.
				for (int order = 0; order < attractions.size(); order++) {

					AttractionInfo scene = attractions.get(order);

					scene.order = order + 1;

					scene.dayIndex = dayIndex + 1;

					dayPlans.get(dayIndex).get(order).order = scene.order;
					dayPlans.get(dayIndex).get(order).dayIndex = scene.dayIndex;

					source.add(scene);
				}
			}

		}

		return source;

	}

	private void openTripMain(boolean isTempId) {

		Intent intent = null;

		intent = new Intent(this, UiTripMain.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("trip_main_page_index", 1);
		startActivity(intent);

	}

	private void openTripPreview(String planId) {

		Intent intent = new Intent(this, UITripPreview.class);

		intent.putExtra("trip_plan_id", planId);
		intent.putExtra("trip_preview_status", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

	}

	@Override
	public int getLayoutId() {
		return R.layout.trip_attractions;
	}

	private void setupActionBar() {

		// This menu item id is the one onOptionsItemSelected handles as done.
		// invalidateOptionsMenu makes the menu be rebuilt with it.
		addMenuItem(67108864);

		invalidateOptionsMenu();

	}

	@Override
	public void initViews() {

		tabHost = (TabHost) findViewById(R.id.tabhost);

		emptyHint = (TextView) findViewById(R.id.add_one_at_least);
		newAttractionButton = (Button) findViewById(R.id.button_new_attraction);

	}

	@Override
	public void bindListeners() {

		newAttractionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentTab = tabHost.getCurrentTab();
				// getCurrentTab can be negative when there is no current tab, so it is clamped to
				// 0 before indexing dayPlans.
				currentTab = (currentTab < 0) ? 0 : currentTab;

				boolean isReachOthersLimit = false;

				// The button refuses once the current day already holds 20 or more attractions.
				// The check is skipped when dayPlans is empty, where the only tab is the default
				// one.
				if ((dayPlans != null && dayPlans.size() > 0)
						&& dayPlans.get(currentTab) != null
						&& dayPlans.get(currentTab).size() >= 20) {

					isReachOthersLimit = true;

				}

				if (isReachOthersLimit) {

					Toast.makeText(UITripAttractions.this, R.string.trip_over_max_number_scene,
							Toast.LENGTH_SHORT).show();

				} else {
					// Saved so setupTabs can reselect this tab when the page is reopened with
					// getPosFromTab true.
					NaviSettings.TripPlanState.setTripCurrentSelectedPageIndex(
							UITripAttractions.this, currentTab);

					Intent intent = UIInfoMain.createIntent(UITripAttractions.this);

					naviAction = 5;
					startActivity(intent);
				}

			}
		});

	}

	@Override
	protected void restoreArguments(Bundle input) {

		// planParams keeps its three empty strings unless the extra is present. fromSource
		// defaults to 0 and getPosFromTab to false.
		if (input != null) {

			if (input.containsKey("trip_uploadPlanData")) {
				planData = input.getParcelable("trip_uploadPlanData");
			}

			if (input.containsKey("trip_plan_params")) {
				planParams = input.getStringArray("trip_plan_params");
			}

			fromSource = input.getInt("bundle_from", 0);

			getPosFromTab = input.getBoolean("bundle_get_pos_from_tab", false);
		}
	}

	@Override
	public View createTabContent(String tag) {

		// The tag is String.valueOf of the day index, so it parses back to the matching dayTabs
		// entry.
		return dayTabs.get(Integer.valueOf(tag)).view;

	}

	void showLoadingDialog() {

		loadingDialog = new TeachingDialog(this);

		loadingDialog.show();

	}

	AlertDialog createDiscardDialog() {

		AlertDialog.Builder discardDialog = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must choose give up or continue.
		discardDialog.setCancelable(false);

		discardDialog.setMessage(R.string.trip_need_at_least_one_attraction);

		discardDialog.setNegativeButton(R.string.trip_giveup, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String planId = NaviSettings.TripPlanState.getTripCurrentEditPlanId(UITripAttractions.this);

				// A temporary plan is deleted and cleared before the screen returns to trip main
				// page 1. A saved plan keeps its data and opens its preview with status 2. With no
				// id, trip main page 1 opens. The screen finishes in all three cases.
				if (planId != null
						&& !planId.isEmpty()
						&& planId.startsWith("temp_crate_plan_id")) {

					ArrayList<String> tempPlanId = new ArrayList<String>();
					tempPlanId.add(planId);

					TripManager.TripDataStore.deletePlanIds(UITripAttractions.this, tempPlanId);

					TripManager.clearPlanData(UITripAttractions.this, planId);

					Intent intent = UiTripMain.createIntent(UITripAttractions.this, 1);

					startActivity(intent);

				} else if (planId != null && !planId.isEmpty()) {

					Intent intent = UITripPreview.createIntent(UITripAttractions.this, planId, 2);

					startActivity(intent);

				} else {

					Intent intent = UiTripMain.createIntent(UITripAttractions.this, 1);

					startActivity(intent);

				}
				finish();

			}
		});

		discardDialog.setPositiveButton(R.string.contiue, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Continue only closes the dialog and keeps the user editing.
				dialog.dismiss();
			}
		});

		return discardDialog.create();
	}

	void initUploadCallback() {

		uploadCallback = new LifecycleListener() {

			@Override
			public void onStart() {

				// The progress dialog is created once and then reused for later uploads.
				if (progressDialog == null) {

					progressDialog = AppUtils.createCancellableProgressDialog(UITripAttractions.this,
							R.string.trip_upload_plan, R.string.ui_dialog_body_msg_wait, null);

				}

				// It is shown only if not already visible, and made non-cancelable so back cannot
				// dismiss it during the upload.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(false);
				}

			}

			@Override
			public void onPause() {

				// onPause and onStop end the upload the same way: they hide the dialog, then
				// navigate and finish.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				navigateAfterUpload();
			}

			@Override
			public void onStop() {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				navigateAfterUpload();

			}

		};

	}

	/**
	 * from becomes bundle_from, which chooses the loadDayPlans path; params[0] is the plan id.
	 */
	static public Intent createIntent(Context context, int from, String[] params) {
		Intent intent = new Intent(context, UITripAttractions.class);

		intent.putExtra("trip_plan_params", params);
		intent.putExtra("bundle_from", from);

		return intent;
	}

}
