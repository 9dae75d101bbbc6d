/*
 * Shows favorite help content in a ViewPager, with a RadioGroup marking the current page. The
 * pager adapter builds its page views once and also acts as the page-change listener, checking the
 * matching radio button as the position changes. A first-start button on the first page records
 * first use through NaviSettings and returns to UIInfoFav, closing this screen.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.NaviSettings;

import java.util.ArrayList;

public class UIInfoFavHelp extends BaseActivity {
    private static final String LOG_TAG = "UIInfoFavHelp";

    RadioGroup radioGroup;
    ViewPager pager;

    /**
     * Records first use with the value 1 before leaving. UIInfoFav is opened with CLEAR_TOP, so an
     * existing instance is brought forward, and finish removes this screen from the back stack.
     */
    View.OnClickListener firstStartListener = new View.OnClickListener() {

        public void onClick(View v) {
            NaviSettings.setFirstUseFav(UIInfoFavHelp.this, 1);

            Intent intent = new Intent(UIInfoFavHelp.this, UIInfoFav.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupPager();
    }

    @Override
    public void restoreState(Bundle state) {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.info_fav_help;
    }

    @Override
    public void bindViews() {
        super.bindViews();

        pager = (ViewPager) findViewById(R.id.pager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    public void setupPager() {
        // The same adapter object is registered as the page-change listener, so it can keep the
        // radio group in step with the pages.
        FavHelpPagerAdapter adapter = new FavHelpPagerAdapter(this);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(adapter);
    }

    /***************** Inner class ***********************************************************/

    public class FavHelpPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {

        /**
         * Built once in the constructor and reused; instantiateItem and destroyItem only attach
         * and detach these views.
         */
        ArrayList<View> pageViews = null;

        // RadioButton
        int radioIds[] = new int[] { R.id.radio0, R.id.radio1 };
        /**
         * Starts at -1, so the first onPageScrolled call always differs and checks a radio button.
         */
        int currentPage = -1;

        /**
         * Inflates with a null parent, and only page0 is added to pageViews, so getCount is 1. The
         * first-start button is looked up inside page0 and wired only if it is present.
         */
        public FavHelpPagerAdapter(Activity activity) {

            pageViews = new ArrayList<View>();
            LayoutInflater inflater = activity.getLayoutInflater();

            // add pages
            View page0 = inflater.inflate(R.layout.info_fav_help_00, null);
            inflater.inflate(R.layout.info_fav_first_start, null);

            pageViews.add(page0);

            // add listeners
            Button firstUseButton = (Button) page0.findViewById(R.id.first_start);
            if (firstUseButton != null) {
                firstUseButton.setOnClickListener(firstStartListener);
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object obj) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            // The view itself is the page key, which isViewFromObject matches by identity.
            return pageViews.get(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.v(LOG_TAG, "onPageScrolled:" + arg0 + "," + arg1 + "arg2");

            // The radio group updates only when the scroll position changes; position n checks
            // radioIds[n].
            if (currentPage != arg0) {
                currentPage = arg0;
                int radioButtoId = radioIds[arg0];
                radioGroup.check(radioButtoId);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object obj) {
        }
    }
}
