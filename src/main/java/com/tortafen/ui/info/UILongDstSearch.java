/*
 * Drives a two-panel long-distance route search screen: one panel holds the keyword, company and
 * search buttons, the other a company list, and only one is visible at a time. The keyword comes
 * back from the shared keyboard-input controller through a listener, and the company comes from a
 * list click. Both are kept in fields so they survive leaving and re-entering the screen. On
 * search the native bus engine is asked for a route count and then for that many routes, which are
 * handed to the route-list controller before switching to its view. clearCache wipes the keyword
 * and company, and the back key is routed to whichever panel's back button is showing.
 */
package com.tortafen.ui.info;

import android.text.InputType;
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
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UILongDstSearch extends UIControl {

    // Subviews
    private CompositeButton mBtnLongdstHome;
    private CompositeButton mBtnLongdstBack;
    private CompositeButton mBtnCompanyHome;
    private CompositeButton mBtnCompanyBack;
    private CompositeButton mBtnCompany;
    private CompositeButton mBtnKeyword;
    private CompositeButton mBtnSearch;
    private ViewGroup mGroupLongdstSearch;
    private ViewGroup mGroupCompanyChoose;

    private ListBox mList;

    /**
     * Id of the panel last passed to setActiveGroupId, or -1 until one is set; onEnter re-applies
     * it so the screen reopens on that panel.
     */
    private int activeGroupId = -1;
    /**
     * True only while mKeyword holds text the user typed; false means the keyword button shows the
     * placeholder string. The keyboard listener and clearCache keep it in step with mKeyword.
     */
    private Boolean mbIsInput = false;
    /**
     * Can be set to null by clearCache; onBtnSearch turns null back into an empty string before
     * use, and onEnter checks for null.
     */
    private String mKeyword = "";
    /**
     * Business id taken from the tag of the chosen company list item, or -1 when no company is
     * chosen; -1 is sent to the engine as 0.
     */
    private int mSearchCompany = -1;
    private String mStrCompany = "";

    private android.view.View.OnClickListener onBtnHome = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SceneManager.setUIView(R.layout.home);
        }
    };

    private android.view.View.OnClickListener onBtnBusBack = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SceneManager.setUIView(R.layout.info_lines);
        }
    };

    /**
     * Bound to the company panel's back button, so leaving the company list returns to the search
     * panel instead of another screen.
     */
    private android.view.View.OnClickListener onBtnLongdstSearch = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setActiveGroupId(R.id.content_longdst_search);
        }
    };

    private android.view.View.OnClickListener onBtnCompany = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setActiveGroupId(R.id.content_longdst_company);

        }
    };

    private android.view.View.OnClickListener onBtnKeyword = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The keyboard controller is shared, so every option is set again on each open. Old
            // text is prefilled only when a keyword was really entered, never the placeholder
            // label.
            UIKeyboardInput control = (UIKeyboardInput) SceneManager
                    .getController(R.layout.keyboard_input);

            CharSequence orgStr = mBtnKeyword.getLabelString();
            if (orgStr != null && mbIsInput)
                control.setText(orgStr);

            control.setInputType(InputType.TYPE_CLASS_TEXT);
            control.setInputCondition(0, 0);
            control.setSaveKeyboardInputMode(false);
            control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
            control.setSupportedInputs(14);
            // Runs when the keyboard view finishes; an empty result clears the keyword and
            // restores the placeholder, so a blank entry means no keyword filter.
            control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

                @Override
                public void OnInputDone(CharSequence str) {
                    if (str.length() != 0) {
                        mBtnKeyword.setLabelString(str);
                        mKeyword = str.toString();
                        mbIsInput = true;
                    } else {
                        mbIsInput = false;
                        mKeyword = "";
                        mBtnKeyword.setLabelString(activity.getResources()
                                .getString(R.string.search_keyword));
                    }
                }
            });

            SceneManager.setUIView(R.layout.keyboard_input);
        }
    };

    private android.view.View.OnClickListener onBtnSearch = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int hBus = BusNtvEngineManager.getBus();
            int iCount;

            // clearCache leaves mKeyword null, so it is normalised here before toCharArray would
            // throw.
            mKeyword = mKeyword == null ? "" : mKeyword;
            // With no company chosen (-1) the engine gets 0 in place of a business id; otherwise
            // it gets the tag of the chosen list item, so choosing an item tagged 5 sends 5.
            if (mSearchCompany != -1)
                iCount = BusNtvEngine.GetRouteCount(hBus,
                        mKeyword.toCharArray(),
                        (short) 4, mSearchCompany);
            else
                iCount = BusNtvEngine.GetRouteCount(hBus,
                        mKeyword.toCharArray(),
                        (short) 4, 0);

            // Read right after the count query and sized by its result, so the two calls must stay
            // paired in this order.
            RouteInfoEx[] RIE = BusNtvEngine.ReadRouteData(hBus, iCount);

            // The route list gets the routes, the keyword for sorting and a cleared cache before
            // its view is shown, so it does not display results from an earlier search.
            UIRouteList reouteListControl = (UIRouteList) SceneManager
                    .getController(R.layout.info_route_list);
            reouteListControl.setRouteInfo(RIE, iCount,
                    1103);
            reouteListControl.setSortKeyword(mKeyword);
            reouteListControl.clearCache();
            SceneManager.setUIView(R.layout.info_route_list);

        }
    };

    @Override
    protected void init() {
        mBtnLongdstHome = (CompositeButton) view
                .findViewById(R.id.longdst_btn_home);
        mBtnLongdstBack = (CompositeButton) view
                .findViewById(R.id.longdst_btn_back);
        mBtnCompany = (CompositeButton) view
                .findViewById(R.id.longdst_btn_company);
        mBtnKeyword = (CompositeButton) view
                .findViewById(R.id.longdst_btn_keyword);
        mBtnSearch = (CompositeButton) view
                .findViewById(R.id.longdst_btn_search);
        mBtnCompanyHome = (CompositeButton) view
                .findViewById(R.id.company_btn_home);
        mBtnCompanyBack = (CompositeButton) view
                .findViewById(R.id.company_btn_back);

        mGroupLongdstSearch = (ViewGroup) view
                .findViewById(R.id.content_longdst_search);
        mGroupCompanyChoose = (ViewGroup) view
                .findViewById(R.id.content_longdst_company);

        mList = (ListBox) view.findViewById(R.id.longdst_company_list);
        // Starts empty; onEnter fills it from the engine each time the screen is entered.
        mList.initListData(new ArrayList<ListItem>());

        // Button event register
        // Buttons in mGroupLongdstSearch
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Choosing a company stores its tag and text, highlights the row, shows the name on
            // the company button and returns to the search panel.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView,
                                    int position, long id) {
                ListItem item = (ListItem) adapterView.getItemAtPosition(position);
                mSearchCompany = item.getTag();
                mStrCompany = item.getText();
                mList.setHighlightPos(position);
                mBtnCompany.setLabelString(mStrCompany);
                setActiveGroupId(R.id.content_longdst_search);
            }
        });
        mBtnLongdstHome.setOnClickListener(onBtnHome);
        mBtnLongdstBack.setOnClickListener(onBtnBusBack);
        mBtnKeyword.setOnClickListener(onBtnKeyword);
        mBtnCompany.setOnClickListener(onBtnCompany);
        mBtnSearch.setOnClickListener(onBtnSearch);
        // Buttons in mGroupCompanyChoose
        mBtnCompanyHome.setOnClickListener(onBtnHome);
        // The company panel's back button goes to the search panel, not out of the screen.
        mBtnCompanyBack.setOnClickListener(onBtnLongdstSearch);

    }

    @Override
    protected void loadSubViews() {

    }

    /**
     * Number of companies the engine reported on the last entry; when it is zero or less the list
     * is refreshed with an empty array.
     */
    int i_value;
    private ArrayList<ListItem> mArray;
    @Override
    protected void onEnter() {
        super.onEnter();
        int hBus = BusNtvEngineManager.getBus();
        // The company list is rebuilt on every entry, so changes in the engine data show up next
        // time. Each row's text is the business name and its tag is the business id used by
        // onBtnSearch.
        i_value = BusNtvEngine.GetTypeBusinessCount(hBus, (short) 1103);
        mArray = new ArrayList<ListItem>();
        if ( i_value > 0){
            int[] it = BusNtvEngine.ReadBusinessData(hBus, i_value);
            for (int i = 0; i < i_value; i++) {
                ListItem item = new ListItem(BusNtvEngine.GetBusinessName(hBus, it[i]));
                item.setTag(it[i]);
                mArray.add(item);
            }
        }

        mList.refreshListData(mArray);
        // Skipped on the very first entry while activeGroupId is still -1, leaving the layout's
        // own visibility.
        if (activeGroupId != -1)
            setActiveGroupId(activeGroupId);

        // Labels are re-applied from the stored fields, showing the placeholder whenever no
        // keyword was entered.
        if (mBtnKeyword != null){
            if (mbIsInput && mKeyword != null)
                mBtnKeyword.setLabelString(mKeyword);
            else{
                mBtnKeyword.setLabelString(activity.getResources()
                    .getString(R.string.search_keyword));
            }
        }
        // The company label is only re-applied when a company is chosen; otherwise the button
        // keeps what clearCache or the layout gave it.
        if (mBtnCompany != null && mSearchCompany != -1 && mStrCompany != null){
            mBtnCompany.setLabelString(mStrCompany);
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
        // Switches back to the search group, and onEnter replays this id so the next entry starts
        // on the search group.
        setActiveGroupId(R.id.content_longdst_search);
    }

    @Override
    protected void unloadSubViews() {

    }

    /**
     * Resets the search to its empty state: placeholder labels on both buttons, no keyword and no
     * company. It does not change the visible panel.
     */
    @Override
    public void clearCache() {
        if (mBtnKeyword != null)
            mBtnKeyword.setLabelString(activity.getResources().getString(
                    R.string.search_keyword));
        mKeyword = null;
        mbIsInput = false;
        if (mBtnCompany != null)
            mBtnCompany.setLabelString(activity.getResources().getString(
                    R.string.longdst_search_company));
        mSearchCompany = -1;
        mStrCompany = null;
    }

    public int getActiveGroupId() {
        return activeGroupId;
    }

    /**
     * Switch between mGroupLongdstSearch and mGroupCompanyChoose
     * 
     * @param viewGroupId
     *            R.id.content_longdst_search or R.id.content_longdst_company
     */
    public void setActiveGroupId(int viewGroupId) {
        // Any other id is stored but changes no visibility, and onEnter will replay it unchanged.
        activeGroupId = viewGroupId;

        switch (activeGroupId) {
        case R.id.content_longdst_search:
            mGroupLongdstSearch.setVisibility(View.VISIBLE);
            mGroupCompanyChoose.setVisibility(View.INVISIBLE);
            break;

        case R.id.content_longdst_company:
            mGroupLongdstSearch.setVisibility(View.INVISIBLE);
            mGroupCompanyChoose.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString()
                + ".onKeyPressed(), keyCode = " + keyCode);

        boolean handled = false;
        boolean isShown = false;

        // View.isShown is true only when the button and all its ancestors are visible. The hidden
        // panel's back button is therefore skipped, and the visible panel's button decides the
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBtnLongdstBack.isShown() && !mBtnLongdstBack.isDisabled())
                isShown = true;
            if (isShown) {
                View.OnClickListener ClickListener = mBtnLongdstBack
                        .getOnClickListener();
                if (ClickListener != null)
                    ClickListener.onClick(mBtnLongdstBack);
            }else{
                if (mBtnCompanyBack.isShown() && !mBtnCompanyBack.isDisabled())
                    isShown = true;
                if (isShown) {
                    View.OnClickListener ClickListener = mBtnCompanyBack
                            .getOnClickListener();
                    if (ClickListener != null)
                        ClickListener.onClick(mBtnCompanyBack);
                }
            }

            // The back key is consumed even when neither back button is shown or has a listener,
            // so it never reaches the superclass.
            handled = true;

        } else
            handled = super.onKeyPressed(keyCode, event);

        return handled;
    }
}
