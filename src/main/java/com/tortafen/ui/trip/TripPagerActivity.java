/*
 * Two-page pager screen built on the POI info activity base. findViews locates the ViewPager, then
 * bindListeners attaches a page-change listener and an adapter whose pages come from the subclass.
 * Each page selection goes to the subclass through onPageChanged, is mirrored onto the action
 * bar's selected navigation item, and is passed to trackPage. Subclasses therefore supply the
 * fragments, the per-page reaction and the analytics.
 */
package com.tortafen.ui.trip;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BasePoiInfoActivity;

public abstract class TripPagerActivity extends BasePoiInfoActivity {
    ViewPager pager;

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_trip_main);
    }

    @Override
    public void findViews() {
        super.findViews();
        pager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public void bindListeners() {
        // Only onPageSelected acts; the scroll callbacks stay empty. Setting the action bar item
        // keeps the tabs in step when the user swipes.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				onPageChanged(arg0);
				getActionBar().setSelectedNavigationItem(arg0);
				trackPage(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        pager.setAdapter(new TripPagerAdapter(getSupportFragmentManager()));
    }

	@Override
	protected void onInitComplete() {
		
	}

	/**
	 * The page count is fixed at 2, so createPageFragment is only asked for positions 0 and 1.
	 */
	public class TripPagerAdapter extends FragmentPagerAdapter {
        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

	public abstract Fragment createPageFragment(int position);

    public abstract void onPageChanged(int position);

	@Override
	protected void prepareRoute() {
		
	}
	
	public abstract void trackPage(int position);
}
