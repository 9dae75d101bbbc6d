/*
 * Hosts the trip area as two action-bar tabs linked to the two-page pager. Page 0 shows suggested
 * trips, and page 1 shows the user's trips, where a picked point starts navigation through
 * onGotoClicked. pageIndex is the shared current page: it comes from the intent extra or saved
 * state, is updated by tab and page changes, and is written back on save. The options menu offers
 * trip creation only on page 1 and only when the user already has plans. Creation is refused once
 * the stored plan count reaches MAX_TRIP_COUNT.
 */
package com.tortafen.ui.trip;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.tortafen.model.PlanSummary;
import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.TripManager;

import java.util.ArrayList;

public class UiTripMain extends TripPagerActivity {

    int pageIndex;
    /**
     * Point chosen on the my-trips page; getRouteItem returns it.
     */
    TargetPoint tripSession;
    
    String pageIndexKey="pageIndex";
    /**
     * Analytics category used for the new-trip event.
     */
    String tripActionLabel = "我的行程清單頁行為";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState!=null){
			pageIndex = savedInstanceState.getInt(pageIndexKey);
		}
		
		// Adding the first tab selects it, and onTabSelected then sets pageIndex to 0. The
		// restored index is therefore saved around setupTabs and reapplied.
		int lastIndex = pageIndex;
		setupTabs();
		pageIndex = lastIndex;
		showCurrentPage();
	}

    @Override
    public void onInitExtra(Bundle arguments){
    	super.onInitExtra(arguments);
    	
        if (arguments == null)
            return;
        pageIndex = arguments.getInt("trip_main_page_index", 0);

    }

    void setupTabs() {
        final ActionBar actionBar = getActionBar();
        if (actionBar == null)
            return;

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabReselected(ActionBar.Tab tab,
					FragmentTransaction ft) {

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab,
					FragmentTransaction ft) {
				
                // Tab selection moves the pager and records the index; on swipes, the base class's
                // page listener moves the tab instead.
                pager.setCurrentItem(tab.getPosition());
                pageIndex = tab.getPosition();

			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab,
					FragmentTransaction ft) {

			}
		};

        actionBar.addTab(actionBar.newTab()
                .setText(R.string.ui_trip_main_suggest_title)
                .setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab()
                .setText(R.string.ui_trip_main_my_title)
                .setTabListener(tabListener));

        pager.setAdapter(new TripPagerAdapter(getSupportFragmentManager()));
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActionBar actionBar = getActionBar();
        if (actionBar == null)
            return;
        // Tabs are removed before setupTabs adds both again; otherwise each configuration change
        // would add two more.
        actionBar.removeAllTabs();

        int lastIndex = pageIndex;
        setupTabs();
        pageIndex = lastIndex;
        showCurrentPage();
    }
    
    @Override
    public String getPageViewName() {
    	return getString(R.string.ga_event_trip_page);
    }

    @Override
    public void onResume() {
        super.onResume();
        showCurrentPage();
    }

	public static Intent createIntent(Activity activity, int initialPageIndex) {
		Intent intent = new Intent(activity, UiTripMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("trip_main_page_index", initialPageIndex);
		return intent;
	}

    private void showCurrentPage() {
    	
    	pager.setCurrentItem(pageIndex);
    	
        // Page 1 recomputes the menu; any other page clears it.
        if (pageIndex == 1) {// 我的行程頁籤索引
        	pager.setCurrentItem(1);
        	updateMenu();
        }else
        	hideMenuItems();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 4194304:
                createNewTrip();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

	private boolean isTripLimitReached() {
		ArrayList<PlanSummary> plans = TripManager.TripDataStore.loadAllPlans(this);
		// A null plan list counts as below the limit.
		if ((plans!= null)&&(plans.size() >= TripManager.MAX_TRIP_COUNT))
			return true;
		else
			return false;
	}

	private void createNewTrip() {
		trackEvent(tripActionLabel, R.string.ga613_action_trip_click_new_trip);
		if (isTripLimitReached()) {
			TripManager.showSizeLimitDialog(this);
			return;
		}

		Intent intent = UITripCreate.createIntent(UiTripMain.this, new String[]{"","",""});
		startActivity(intent);
		return;
	}

    private void updateMenu() {
        // The create item appears only when the user has at least one plan; a null or empty list
        // clears the menu. invalidateOptionsMenu makes either choice take effect.
        ArrayList<PlanSummary> plans = TripManager.TripDataStore.loadUserPlans(this);
        if (plans == null || plans.size() == 0)
            setMenuResId(0);
        else
            setMenuResId(4194304);

        invalidateOptionsMenu();
    }

    private void hideMenuItems() {
        setMenuResId(0);
        invalidateOptionsMenu();
    }

    @Override
    protected TargetPoint getRouteItem() {
        return tripSession;
    }

    @Override
    public Fragment createPageFragment(int position) {
        // Any position other than 1 gets the suggested-trips fragment.
        if (position == 1)
            return new MyTripFragment(new MyTripFragment.OnPoiSelectedListener() {
                @Override
                public void onPoiSelected(TargetPoint poi) {
                    // The point is stored before onGotoClicked runs; getRouteItem hands out this
                    // stored point.
                    tripSession = poi;
                    onGotoClicked();
                }
            });
        else
            return new TripSuggestFragment();
    }

    @Override
    public void onPageChanged(int position) {
        switch (position) {
            case 0:
            	hideMenuItems();
            	break;
            case 1:
            	updateMenu();
            	break;
        }
        // pageIndex is updated after the menu change, so state saving and later showCurrentPage
        // calls use this page.
        pageIndex = position;
    }

    @Override
    public void trackPage(int position) {
    	switch(position){
    	case 0:
    		AnalyticsHelper.setScreenName(this, getString(R.string.ga_event_trip_page));
    		break;
    	case 1:
    		AnalyticsHelper.setScreenName(this, getString(R.string.ga_event_trip_my_list_page));
    		break;
    	}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the same key that onCreate reads back.
		outState.putInt(pageIndexKey, pageIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.trip_main;
	}
}
