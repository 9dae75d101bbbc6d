/*
 * Shows a trip plan's days as pages of a ViewPager, with a matching action-bar tab per day, for
 * the plan id and day count given in the intent. Selecting a tab moves the pager, and swiping to a
 * page selects its tab. Each page is a TripDetailInfoFragment for one day. When a page reports a
 * point to navigate to, the point is stored as the route item and onGotoClicked from
 * TripPagerActivity runs. The map menu item opens UITripMap at the day currently shown.
 */
package com.tortafen.ui.trip;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;

public class UITripEachDayDetailInfo extends TripPagerActivity {

	/**
	 * The point chosen on a day page and returned by getRouteItem; null until a page reports one.
	 */
	TargetPoint dayPlanData;

	String planId;
	int currentPage;// 要到哪個天數景點
	/**
	 * Sets both the tab count and the page count. It is 0 when the extra is missing, which gives
	 * no tabs and no pages.
	 */
	int dayCount;

	ViewPager pager2;

	String gaCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();

		// Opens the day passed in the intent.
		restorePage();

		addMenuItem(33554432);

		initGaCategory();

	}

	private void initGaCategory() {

		gaCategory = getString(R.string.ga_category_detail_trip);

	}

	static public Intent createIntent(Activity context, String planId, int dayCount, int dayIndex) {

		Intent intent = new Intent(context, UITripEachDayDetailInfo.class);

		intent.putExtra("trip_plan_id", planId);
		intent.putExtra("trip_day_count", dayCount);
		intent.putExtra("trip_current_page", dayIndex);

		return intent;
	}

	@Override
	public void restoreArguments(Bundle input) {

		// Without arguments the screen shows a data error and finishes. Otherwise, missing int
		// extras default to 0.
		boolean isDataOk = (input != null);

		if (isDataOk) {

			planId = input.getString("trip_plan_id");
			dayCount = input.getInt("trip_day_count");
			currentPage = input.getInt("trip_current_page");

		} else {
			Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public String getAnalyticsPageName() {
		return getString(R.string.ga_event_trip_detail_page);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		// map view
		case 33554432:
			openMap();
			break;

		}

		return true;
	}

	private void openMap() {

		trackEvent(gaCategory, R.string.ga611_action_trip_click_map);

		Intent intent = new Intent(this, UITripMap.class);

		intent.putExtra("trip_plan_id", planId);

		// The page index, which equals the 0-based day, tells the map which day to show.
		intent.putExtra("trip_daily_page_index", pager2.getCurrentItem());

		startActivity(intent);

	}

	@Override
	public void initViews() {
		super.initViews();

		pager2 = (ViewPager) findViewById(R.id.pager);

	}

	@Override
	public void bindListeners() {

		pager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the action-bar tab in step with a swiped page.
				getActionBar().setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		pager2.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
	}

	void setupActionBar() {

		ActionBar ab = getActionBar();

		// Without an action bar, no day tabs are created.
		if (ab == null) {
			return;
		}

		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		addDayTabs(ab);
	}

	void restorePage() {

		// Page 0 is skipped because the pager already starts there.
		if (currentPage > 0) {
			pager2.setCurrentItem(currentPage);
		}

	}

	/**
	 * 依天數多寡, 增加多少ACTION BAR TAB
	 * 
	 * @param ab
	 */
	private void addDayTabs(ActionBar ab) {

		if (dayCount > 0) {

			for (int i = 0; i < dayCount; i++) {

				// The title is built by concatenation; for example, i = 2 gives trip_which + "3" +
				// trip_day.
				String title = getString(R.string.trip_which) + (i + 1) + getString(R.string.trip_day);

				ab.addTab(ab.newTab().setText(title).setTabListener(tabListener));
			}
		}

	}

	ActionBar.TabListener tabListener = new ActionBar.TabListener() {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Moves the pager to the tab's position, which is also the 0-based day.
			pager2.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}
	};

	public class DayPagerAdapter extends FragmentPagerAdapter {

		public DayPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return createPageFragment(position);

		}

		@Override
		public int getCount() {
			// One page per day, matching the tabs.
			return dayCount;
		}

	}

	@Override
	protected TargetPoint getRouteItem() {
		return dayPlanData;
	}

	@Override
	public void onPageChanged(int i) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.trip_each_day_detail;
	}

	@Override
	public void trackPage(int position) {

	}

	@Override
	public Fragment createPageFragment(int position) {

		Fragment f = new TripDetailInfoFragment(
				new TripDetailInfoFragment.OnPoiNavigateListener() {

					@Override
					public void onNavigate(TargetPoint p) {

						// The chosen point becomes what getRouteItem returns, and the goto action
						// then runs.
						dayPlanData = p;

						onGotoClicked();
					}
				});

		// trip_day is the 0-based page position.
		Bundle b = new Bundle();
		b.putString("trip_plan_id", planId);
		b.putInt("trip_day", position);
		f.setArguments(b);

		return f;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A new adapter is set so the pages are rebuilt after the change.
		pager2.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
		// currentPage only holds the day from the intent, so the pager returns there rather than
		// to the day last viewed.
		pager2.setCurrentItem(currentPage);

		ActionBar ab = getActionBar();

		if (ab == null) {
			return;
		}

		// Tabs are removed before setupActionBar adds them again; otherwise each change would add
		// another set.
		ab.removeAllTabs();
		setupActionBar();
		// Adding the first tab to an empty bar selects it, and tabListener then moves the pager to
		// page 0, so the page is set again.
		pager2.setCurrentItem(currentPage);

	}

}
