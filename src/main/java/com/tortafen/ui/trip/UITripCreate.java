/*
 * Names a new or existing trip before its attractions are edited. restoreArguments takes the plan
 * params, and loadInitialData loads the stored PlanSummary when params[0] is non-empty, sizes the
 * picture and fills the form. The next-step menu item either updates the existing plan or creates
 * a temporary one stored locally. In both cases it records the current edit plan id and raw plan
 * detail in NaviSettings before opening UITripAttractions, which reads them back.
 */
package com.tortafen.ui.trip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.model.PlanSummary;
import com.tortafen.model.TravelPlan;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.TripManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UITripCreate extends BaseActivity {

	/**
	 * Stays empty when no params are passed or params[0] is empty. updatePlan runs only when this
	 * is set and its plan was found.
	 */
	String planId = "";// 新增旅程時為空

	PlanSummary planInfo;
	String[] planParams;

	EditText nameEdit;
	TextView dayCountText;

	ImageView pictureView;

	/**
	 * The Bundle given to onCreate, handed back by onRetainCustomNonConfigurationInstance.
	 */
	Bundle savedState;

	static public Intent createIntent(Context context, String[] params) {
		Intent intent = new Intent(context, UITripCreate.class);

		intent.putExtra("trip_plan_params", params);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		savedState = savedInstanceState;

		setupActionBar();

		loadInitialData();

	}

	@Override
	public String getAnalyticsPageName() {
		return getString(R.string.ga_page_view_trip_create2_1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		// next step
		case 8388608:

			// An id whose plan is not found in the store falls through to creating a new plan.
			if (!planId.isEmpty() && planInfo != null) {
				updatePlan();
			} else {
				createNewPlan();
			}

			break;

		}

		return true;
	}

	private void setupActionBar() {

		addMenuItem(8388608);

		invalidateOptionsMenu();

	}

	@SuppressLint("SimpleDateFormat")
	private void bindPlanInfo() {

		if (planId.isEmpty() || planInfo == null) {

			if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
				nameEdit.setBackgroundColor(getResources().getColor(
						R.color.trip_create_edittext_background));
			}

			// The default name puts today's month and day, as four digits, into the default-name
			// string. A new plan starts at 1 day.
			String defaultName = new SimpleDateFormat("MMdd").format(new Date());

			nameEdit.setText(String.format(getString(R.string.trip_default_name), defaultName));

			dayCountText.setText(getString(R.string.trip_plan_days, 1));

		} else {

			if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
				nameEdit.setBackgroundColor(getResources().getColor(
						R.color.trip_create_edittext_background));
			}

			nameEdit.setText(planInfo.name);

			dayCountText.setText(getString(R.string.trip_plan_days, planInfo.planDays));

			if (planInfo.planImageUrl != null && !planInfo.planImageUrl.isEmpty()) {

				// The picture is loaded only when the plan has a non-empty image URL.
				new ImageLoadTask(this, pictureView, planInfo.planImageUrl).execute(new String[0]);

			}

		}

	}

	void createNewPlan() {

		// 產生 temp plan id
		String tempPlanId = "temp_crate_plan_id" + System.currentTimeMillis();

		// The temp id is the prefix plus the current time in milliseconds. UITripAttractions and
		// its discard dialog recognise new plans by this prefix.
		createPlan(tempPlanId);

	}

	private void createPlan(String planId) {

		PlanSummary raw = new PlanSummary();

		// The current edit id and an empty plan detail are saved before UITripAttractions opens,
		// since it reads both from NaviSettings.
		NaviSettings.TripPlanState.setTripCurrentEditPlanId(this, planId);

		TravelPlan emptyPlan = new TravelPlan();

		NaviSettings.TripPlanState.setTripCurrentEditRawPlanDetail(this, emptyPlan.toJson());

		raw.planId = planId;
		raw.memberId = "temp_crate_plan_id";
		raw.name = nameEdit.getText().toString();
		raw.planJson = emptyPlan.toJson();
		// updateTime is formatted from seconds, so the milliseconds are divided by 1000.
		raw.updateTime = FormatUtil.formatDate(System.currentTimeMillis() / 1000, false);

		ArrayList<PlanSummary> shortPlans = new ArrayList<PlanSummary>();
		shortPlans.add(raw);

		TripManager.TripDataStore.insertNewPlans(this, shortPlans);

		// from 0 makes UITripAttractions start with one empty day instead of loading stored POIs.
		startActivity(UITripAttractions.createIntent(this, 0, new String[] {
				planId, nameEdit.getText().toString(), "" }));

	}

	private void updatePlan() {

		NaviSettings.TripPlanState.setTripCurrentEditPlanId(this, planId);

		PlanSummary plan = TripManager.TripDataStore.getPlan(this, planId);

		// Saves the edited name for the plan before moving on.
		TripManager.TripDataStore.updatePlanFlag(this, planId, nameEdit.getText().toString(), false);

		// A null planJson is stored as an empty string, which the raw-detail readers in
		// UITripAttractions skip without parsing.
		NaviSettings.TripPlanState.setTripCurrentEditRawPlanDetail(this,
				(plan.planJson == null) ? "" : plan.planJson);

		// from 1 makes UITripAttractions load the plan's stored POIs by id.
		Intent intent = UITripAttractions.createIntent(this, 1, new String[] {
				planInfo.planId, nameEdit.getText().toString(), "" });

		startActivity(intent);

	}

	@Override
	public void initViews() {

		nameEdit = (EditText) findViewById(R.id.editText_trip_name);

		dayCountText = (TextView) findViewById(R.id.textView_trip_day);

		pictureView = (ImageView) findViewById(R.id.main_picture);

	}

	@Override
	public void bindListeners() {

	}

	void setupPictureSize() {

		int screenWidth = AppUtils.getRealDisplaySize(this).x;

		// In landscape the picture takes half the screen width; for example, a 1920-pixel width
		// becomes 960.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = screenWidth / 2;
		}

		// keep the picture's aspect ratio at the screen width
		int pictureHeight = (int) ((float) screenWidth * TripManager.PICTURE_HEIGHT / TripManager.PICTURE_WIDTH);

		// The float product is truncated to whole pixels before both sizes are written into the
		// view's layout params.
		pictureView.getLayoutParams().height = pictureHeight;
		pictureView.getLayoutParams().width = screenWidth;

	}

	@Override
	public int getLayoutId() {
		return R.layout.trip_create;
	}

	@Override
	protected void restoreArguments(Bundle input) {

		if (input != null) {

			if (input.containsKey("trip_plan_params")) {
				planParams = input.getStringArray("trip_plan_params");
			}

		}

	}

	private void loadInitialData() {

		// planInfo stays null when the params are missing, params[0] is empty, or the store has no
		// such plan; the form then shows defaults.
		if (planParams != null && planParams.length > 0) {
			if (!planParams[0].equals("")) {

				planId = planParams[0];

				planInfo = TripManager.TripDataStore.getPlan(this, planId);

			}
		}

		setupPictureSize();

		// wait until planInfo loaded
		bindPlanInfo();

	}

	/**
	 * 保留 onCreate 時的 saved state
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return savedState;
	}

}
