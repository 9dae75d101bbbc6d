/*
 * Hosts two pages, highway and urban road, in the pager of UiKmptPagerActivity, with matching
 * action bar tabs that move the pager when chosen. pageIndex starts from the
 * "kmpt_main_page_index" extra and then follows the shown page through onPageSelected. It is
 * pushed back into the pager on create, on resume, and after a configuration change rebuilds the
 * tabs.
 */
package com.tortafen.ui.kmpt;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AnalyticsHelper;

public class UiKmptMain extends UiKmptPagerActivity {

    int pageIndex;

    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs();
        restorePage();
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        if (bundle == null)
            return;

        pageIndex = bundle.getInt("kmpt_main_page_index", 0);
    }

    void setupTabs() {
        ActionBar bar = getActionBar();
        // Without an action bar, no tabs are added and the pager gets no adapter either.
        if(bar == null) return;
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tab positions map straight to pager pages, so the order in which tabs are added must
        // match the order in createFragment.
        final ActionBar.TabListener listener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }
        };
        
        bar.addTab(bar.newTab().setText(R.string.ui_name_highway).setTabListener(listener));
        bar.addTab(bar.newTab().setText(R.string.ui_name_urban_road).setTabListener(listener));
        
        pager.setAdapter(new RoutePagerAdapter(getSupportFragmentManager()));
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        ActionBar bar = getActionBar();
        if(bar == null) return;
    	// Re-adding the tabs can select tab 0 and move the pager, which may overwrite pageIndex
    	// through onPageSelected. The copy taken here is put back before restorePage.
    	int page = pageIndex;
    	bar.removeAllTabs();
    	setupTabs();
    	pageIndex = page;
    	restorePage();
    }
    
    @Override
    public String getGaPageName() {
    	return getString(R.string.ga_page_kmpt_select);
    }

    @Override
    public void onResume() {
        super.onResume();
        restorePage();
    }

    private void restorePage() {
        // Moves the pager to the page given by pageIndex.
        pager.setCurrentItem(pageIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
		if(id == android.R.id.home)
            finish();

        // Every item counts as handled, and only home closes the screen.
        return true;
    }

    @Override
    public Fragment createFragment(int i) {
    	// Index 1 gives the urban road page; index 0 and any other index give the highway page.
    	switch(i){
    		case 0: return new UiKmptHighwayFragment();
    		case 1: return new KmptUrbanRoadFragment();
    	}
        
        return new UiKmptHighwayFragment();
    }

    @Override
    public void onPageSelected(int position) {
        pageIndex = position;
    }

    @Override
    public void onPageDisplayed(int position) {
    	// The same screen name is sent whatever position is displayed.
    	AnalyticsHelper.setScreenName(this, getString(R.string.ga_page_kmpt_select));
    }

    @Override
    public int getLayoutId() {
        return R.layout.kmpt_main;
    }
}
