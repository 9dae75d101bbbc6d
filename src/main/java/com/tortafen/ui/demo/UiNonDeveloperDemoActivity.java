/*
 * Builds a test screen on top of the POI info base activity. At creation it logs build values,
 * then appends one full-width button to the layout group that findViews located. The button's
 * handler calls AppFlags.setUpgradeNeeded and shows a short toast. The route target is built from
 * ndbResult, and favourite clicks and init completion do nothing here.
 */
package com.tortafen.ui.demo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.tortafen.AppFlags;
import com.tortafen.config.BuildTypes;
import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BasePoiInfoActivity;

public class UiNonDeveloperDemoActivity extends BasePoiInfoActivity {
	static String TAG = "Demo";
	LinearLayout layoutGroup;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logBuildInfo();
		initDemoButtons();
	}

	private void logBuildInfo() {
		try {
			// Reads the field by reflection; getBoolean(null) works only for a static field. A
			// missing or inaccessible field is caught and printed, so the logging below still
			// runs.
			Field f = BuildTypes.class.getDeclaredField("IS_AIRWAVES_TEST_START_DATE");
			boolean value = f.getBoolean(null);
			Log.i(TAG, "BuildTypes,isStart:"+value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// The remaining lines log fixed text, not values read from BuildTypes.
		Log.i(TAG, "BuildTypes,DEBUG:false");
		Log.i(TAG, "BuildTypes,APPLICATION_ID:com.tortafen.naviking.std");
		Log.i(TAG, "BuildTypes,BUILD_TYPE:release");
		Log.i(TAG, "BuildTypes,IS_TEST_DATABASE_FOR_DOWNLOAD:false");
		Log.i(TAG, "BuildTypes,BUILD_TYPE:release");
	}

	private void initDemoButtons() {
		addNmeaLogButton();
	}

	public void readIntentExtras(Bundle savedInstanceState)
	{
		super.readIntentExtras(savedInstanceState);
	}

	protected TargetPoint getRouteItem() {
		return new TargetPoint(ndbResult);
	}

	protected void onFavoriteClick() {
	}

	public void findViews() {
		super.findViews();
		layoutGroup = (LinearLayout) findViewById(R.id.demo_layout_group);
	}

	public void bindListeners() {
		super.bindListeners();
	}

	@Override
	public int getLayoutId()		{ return R.layout.info_demo_activity; }

	@Override
	public String getPageName() {
		return "非開發人員測試頁面";
	}

	protected void onInitComplete() {
	}

	/**
	 * Each button spans the full width and wraps its text height.
	 */
	LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * layoutGroup must already be set by findViews, or addButton cannot add the button; the
	 * listener only sets an AppFlags flag and shows a toast.
	 */
	private void addNmeaLogButton() {
		Button btn = createButton("Nmea Log - Open", new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppFlags.setUpgradeNeeded();
				Toast.makeText(UiNonDeveloperDemoActivity.this, "Nmea Log Open!", Toast.LENGTH_SHORT).show();
			}
		});
		addButton(btn);
	}

	/**
	 * Every button shares the one buttonLayoutParams instance and gets 40-pixel horizontal and
	 * 20-pixel vertical padding.
	 */
	Button createButton(String title, View.OnClickListener listener) {

		Button btn = new Button(this);
		btn.setText(title);
		btn.setOnClickListener(listener);
		btn.setLayoutParams(buttonLayoutParams);
		btn.setPadding(40, 20, 40, 20);

		return btn;
	}

	void addButton(Button btn) {
		layoutGroup.addView(btn);
	}
}
