/*
 * Base activity for a two-page ViewPager whose subclasses supply each page's fragment and react to
 * page changes. initViews finds the pager, and setListeners then attaches a page listener and the
 * adapter, so initViews must run first. On each page selection the subclass's onPageSelected runs,
 * the action bar's navigation item follows the page, and then onPageDisplayed runs.
 */
package com.tortafen.ui.kmpt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BasePoiInfoActivity;

public abstract class UiKmptPagerActivity extends BasePoiInfoActivity {

    @Override
    public String getGaPageName() {
        return getString(R.string.ga_page_kmpt_select_highway);
    }

    ViewPager pager;

    @Override
    protected void onInitComplete() {

    }

    public class RoutePagerAdapter extends FragmentPagerAdapter {

        public RoutePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so createFragment is only asked for positions 0 and 1.
            return 2;
        }

    }

    public abstract Fragment createFragment(int position);

    @Override
    public void initViews() {
        super.initViews();
        this.pager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public void setListeners() {
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                UiKmptPagerActivity.this.onPageSelected(pos);
                // Keeps the action bar's selected navigation item in step with the page reached by
                // swiping.
                UiKmptPagerActivity.this.getActionBar().setSelectedNavigationItem(pos);
                UiKmptPagerActivity.this.onPageDisplayed(pos);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

        });
        // Set after the listener is registered, using the support fragment manager that
        // FragmentPagerAdapter needs.
        this.pager.setAdapter(new RoutePagerAdapter(getSupportFragmentManager()));
    }

    public abstract void onPageSelected(int pos);

    public abstract void onPageDisplayed(int pos);

}
