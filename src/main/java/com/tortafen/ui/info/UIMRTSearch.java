/*
 * Drives a three-panel rail route browser: a top list with two fixed entries and two route lists,
 * each panel shown alone. Picking a top entry tells the stop-selection controller which business
 * id is in use, shows the matching route panel and records an index of 1 or 2. Picking a route
 * configures the route-info controller with its id, title and that index, then switches to its
 * view. On every entry doSearch asks the native bus engine for all routes and sorts them into the
 * two lists by business id 23 or 58.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteInfoEx;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIMRTSearch extends UIControl {
    /**
     * These values match the tags set on the top list items in init and the literal ids compared
     * in doSearch, so changing one means changing the other two as well.
     */
    public static int BID_TPE = 23;
    public static int BID_KHS = 58;

    // Subviews
    private CompositeButton mBtnMRTHome;
    private CompositeButton mBtnMRTBack;
    private CompositeButton mBtnTPEHome;
    private CompositeButton mBtnTPEBack;
    private CompositeButton mBtnKHSHome;
    private CompositeButton mBtnKHSBack;
    private ViewGroup mGroupMRT;
    private ViewGroup mGroupTPE;
    private ViewGroup mGroupKHS;
    private ListBox mListMRT;
    private ListBox mListTPE;
    private ListBox mListKHS;
    private ArrayList<ListItem> mArrayMRT;
    private ArrayList<ListItem> mArrayTPE;
    private ArrayList<ListItem> mArrayKHS;

    /**
     * Panel last shown, or -1 before any. onExit leaves it alone, so re-entering returns to the
     * panel left open, while clearCache resets it to the top list.
     */
    private int activeGroupId = -1;

    private RouteInfoEx[] pRIE;
    private RouteInfoEx RIE;
    int hBus;
    /**
     * 1 for the panel with id 23 and 2 for the one with id 58; set when a top entry is picked and
     * passed to the route-info controller. Starts at 1.
     */
    private int mrtSelIndex = 1;

    private android.view.View.OnClickListener onBtnHome = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SceneManager.setUIView(R.layout.home);
        }
    };

    private android.view.View.OnClickListener onBtnBack = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SceneManager.setUIView(R.layout.info_lines);
        }
    };

    private android.view.View.OnClickListener onBtnBackMRT = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setActiveGroupId(R.id.content_mrt_search);

        }
    };

    /**
     * Shared by both route lists; each row's tag is a route id set in doSearch.
     */
    private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View clickedView,
                                int position, long id) {
            ListItem item = (ListItem) adapterView.getItemAtPosition(position);
            int routeID = item.getTag();
            UIRouteInfo routeInfoControl = (UIRouteInfo) SceneManager.getController(R.layout.info_route_info);
            // The controller is fully set up, including turning its cache off so it reloads for
            // this route, before the view switch; resetSelectorInfo runs after the switch.
            routeInfoControl.setRoute(routeID, 1102);
            routeInfoControl.setTitleLabel(item.getText());
            routeInfoControl.useCache = false;
            routeInfoControl.setMRT(mrtSelIndex);
            SceneManager.setUIView(R.layout.info_route_info);
            routeInfoControl.resetSelectorInfo();
        }
    };

    @Override
    protected void init() {
        // Engine handle stored here; doSearch fetches its own handle on each call.
        hBus = BusNtvEngineManager.getBus();
        mBtnMRTHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnMRTBack = (CompositeButton) view.findViewById(R.id.btn_back);

        mBtnTPEHome = (CompositeButton) view.findViewById(R.id.mrt_tpe_btn_home);
        mBtnTPEBack = (CompositeButton) view.findViewById(R.id.mrt_tpe_btn_back);
        mBtnKHSHome = (CompositeButton) view.findViewById(R.id.mrt_khs_btn_home);
        mBtnKHSBack = (CompositeButton) view.findViewById(R.id.mrt_khs_btn_back);
        mGroupMRT = (ViewGroup) view.findViewById(R.id.content_mrt_search);
        mGroupTPE = (ViewGroup) view.findViewById(R.id.content_mrt_tpe);
        mGroupKHS = (ViewGroup) view.findViewById(R.id.content_mrt_khs);

        mListTPE = (ListBox) view.findViewById(R.id.mrt_tpe_list);
        // Route lists start empty and are filled by doSearch on each entry.
        mListTPE.initListData(new ArrayList<ListItem>());
        mListKHS = (ListBox) view.findViewById(R.id.mrt_khs_list);
        mListKHS.initListData(new ArrayList<ListItem>());

        mListMRT = (ListBox) view.findViewById(R.id.mrt_search_list);
        mArrayMRT = new ArrayList<ListItem>();
        mListMRT.initListData(mArrayMRT);

        // event
        mBtnMRTHome.setOnClickListener(onBtnHome);
        mBtnMRTBack.setOnClickListener(onBtnBack);
        mBtnTPEHome.setOnClickListener(onBtnHome);
        mBtnTPEBack.setOnClickListener(onBtnBackMRT);
        mBtnKHSHome.setOnClickListener(onBtnHome);
        mBtnKHSBack.setOnClickListener(onBtnBackMRT);

        // The top list holds two fixed entries built here from string resources, tagged 23 and 58,
        // and is not refreshed afterward.
        ListItem item = new ListItem(activity.getResources().getString(
                R.string.info_mrt_tpe));
        item.setTag(23);
        mArrayMRT.add(item);
        ListItem item1 = new ListItem(activity.getResources().getString(
                R.string.info_mrt_khs));
        item1.setTag(58);
        mArrayMRT.add(item1);

        mListMRT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView,
                                    int position, long id) {
                ListItem item = (ListItem) adapterView.getItemAtPosition(position);
                UIMRTSelectStop fareControl = (UIMRTSelectStop) SceneManager
                        .getController(R.layout.info_mrt_select_stop);

                // An item whose tag is neither id does nothing, leaving the panel and mrtSelIndex
                // as they were.
                if (item.getTag() == BID_TPE) {
                    fareControl.setMrtBusinessID(BID_TPE);
                    setActiveGroupId(R.id.content_mrt_tpe);
                    mrtSelIndex = 1;
                } else if (item.getTag() == BID_KHS) {
                    fareControl.setMrtBusinessID(BID_KHS);
                    setActiveGroupId(R.id.content_mrt_khs);
                    mrtSelIndex = 2;
                }
            }
        });

        mListTPE.setOnItemClickListener(onItemSelected);
        mListKHS.setOnItemClickListener(onItemSelected);

    }

    @Override
    protected void loadSubViews() {

    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // The route lists are rebuilt before the saved panel is restored, so a reopened route
        // panel shows fresh data.
        doSearch();
        if (activeGroupId != -1)
            setActiveGroupId(activeGroupId);
    }

    @Override
    protected void onExit() {
        super.onExit();

    }

    @Override
    protected void unloadSubViews() {

    }

    @Override
    public void clearCache() {
        // Returns to the top list; the business id already given to the stop-selection controller
        // and mrtSelIndex are kept.
        setActiveGroupId(R.id.content_mrt_search);
    }

    public int getActiveGroupId() {
        return activeGroupId;
    }

    /**
     * Switch between mGroupMRT and mGroupTPE/mGroupKHS
     *
     * @param viewGroupId
     *            R.id.content_mrt_search or R.id.content_mrt_tpe or
     *            R.id.content_mrt_khs
     */
    public void setActiveGroupId(int viewGroupId) {
        // Ids outside the three cases are stored but change no visibility.
        activeGroupId = viewGroupId;

        switch (activeGroupId) {
            case R.id.content_mrt_search:
                mGroupMRT.setVisibility(View.VISIBLE);
                mGroupTPE.setVisibility(View.INVISIBLE);
                mGroupKHS.setVisibility(View.INVISIBLE);
                break;

            case R.id.content_mrt_tpe:
                mGroupMRT.setVisibility(View.INVISIBLE);
                mGroupTPE.setVisibility(View.VISIBLE);
                mGroupKHS.setVisibility(View.INVISIBLE);
                break;

            case R.id.content_mrt_khs:
                mGroupMRT.setVisibility(View.INVISIBLE);
                mGroupTPE.setVisibility(View.INVISIBLE);
                mGroupKHS.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void doSearch() {

        // New arrays are made on each call, so routes never pile up across repeated entries.
        mArrayTPE = new ArrayList<ListItem>();
        mArrayKHS = new ArrayList<ListItem>();

        int hBus = BusNtvEngineManager.getBus();
        // get route count
        int siz = BusNtvEngine.GetRouteCount(hBus, "".toCharArray(), (short) 2, 0);

        if (siz > 0) {
            pRIE = new RouteInfoEx[siz];
            if (pRIE != null) {
                for (int i = 0; i < siz; i++) {
                    RouteInfoEx aRIE = new RouteInfoEx();
                    pRIE[i] = aRIE;
                }

                // Replaces the array of blank objects just built with the engine's result, read
                // using the count from the call above.
                pRIE = BusNtvEngine.ReadRouteData(hBus, siz); // get route data

                for (int i = 0; i < siz; i++) {
                    RIE = pRIE[i];
                    // For each route the engine is asked how many business ids it has, and then
                    // that many are read.
                    int count_cmp = BusNtvEngine.GetBusinessIDCount(hBus, RIE.RouteID);
                    if (count_cmp > 0) {
                        int[] cid = BusNtvEngine.ReadBusinessIDData(hBus, count_cmp);

                        String name, business;

                        if (count_cmp > 0) {
                            for (int j = 0; j < count_cmp; j++) {
                                int bid = cid[j];
                                // Looked up again for each id, though the result depends only on
                                // the route.
                                name = BusNtvEngine.GetTrainRouteNameByRouteID(hBus, RIE.RouteID);
                                business = BusNtvEngine.GetBusinessName(hBus, bid);

                                // A route carrying both ids appears in both lists, and ids other
                                // than 23 and 58 are dropped. For example, a route with ids 23 and
                                // 7 gives one row in the 23 list only.
                                if (bid == 23) {
                                    ListItem itemTPE = new ListItem(name, business);
                                    itemTPE.setTag(RIE.RouteID);
                                    mArrayTPE.add(itemTPE);
                                } else if (bid == 58) {
                                    ListItem itemKHS = new ListItem(name, business);
                                    itemKHS.setTag(RIE.RouteID);
                                    mArrayKHS.add(itemKHS);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Refreshed even when nothing was found, which clears rows left from an earlier entry.
        mListTPE.refreshListData(mArrayTPE);
        mListKHS.refreshListData(mArrayKHS);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

        boolean handled = false;
        boolean isShown = false;

        // Back buttons are tried in order: top panel, 23 panel, 58 panel. View.isShown is false
        // when an ancestor panel is invisible, so only the visible panel's button fires.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBtnMRTBack.isShown() && !mBtnMRTBack.isDisabled())
                isShown = true;
            if (isShown) {
                View.OnClickListener ClickListener = mBtnMRTBack.getOnClickListener();
                if (ClickListener != null)
                    ClickListener.onClick(mBtnMRTBack);
            } else {
                if (mBtnTPEBack.isShown() && !mBtnTPEBack.isDisabled())
                    isShown = true;
                if (isShown) {
                    View.OnClickListener ClickListener = mBtnTPEBack.getOnClickListener();
                    if (ClickListener != null)
                        ClickListener.onClick(mBtnTPEBack);
                } else {
                    if (mBtnKHSBack.isShown() && !mBtnKHSBack.isDisabled())
                        isShown = true;
                    if (isShown) {
                        View.OnClickListener ClickListener = mBtnKHSBack.getOnClickListener();
                        if (ClickListener != null)
                            ClickListener.onClick(mBtnKHSBack);
                    }
                }
            }

            // The back key is always consumed, even if no back button is shown.
            handled = true;

        } else
            handled = super.onKeyPressed(keyCode, event);

        return handled;
    }
}
