/*
 * Lets the user pick one of a highway's two travel directions and loads that direction's
 * interchange nodes from the web service for the highway cost IC list. A caller stores the highway
 * name, ID and route JSON with setHighwayRouteInfo and the current direction with setDirection.
 * loadSubViews then reads two route IDs and labels two buttons, the first with the current
 * direction and the second with its opposite. A tap compares the button's direction tag with
 * mDirection to pick route 0 or 1. loadNodeDataFromWeb fetches that route's nodes through the
 * connecting overlay and hands them to UIHighwayCostSelectListIC.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 選擇哪個方向 (南北東西向路口)
 * 
 */
public class UIHighwayCostDirectionSelect extends UIControl {
    private static final String TAG = "UIHighwayCostDirectionSelect";

    // 按鈕Tag
    static final int TAG_SOUTH = 0;
    /**
     * The tags double as indices into mStrBtnText and mIconRes, so both arrays must keep the
     * south, north, east, west order.
     */
    static final int TAG_NORTH = 1;
    static final int TAG_EAST = 2;
    static final int TAG_WEST = 3;

    // 按鈕字串
    static String[] mStrBtnText = new String[4];

    // 按鈕ICON
    static int[] mIconRes;

    // 方向選擇按鈕初始化
    static {
        mStrBtnText[0] = "南　下";
        mStrBtnText[1] = "北　上";
        mStrBtnText[2] = "東　向";
        mStrBtnText[3] = "西　向";

        // One icon per direction tag, in the same order as the labels.
        mIconRes = new int[4];

        mIconRes[0] = R.drawable.icon_middle_south_off;
        mIconRes[1] = R.drawable.icon_middle_north_off;
        mIconRes[2] = R.drawable.icon_middle_east_off;
        mIconRes[3] = R.drawable.icon_middle_west_off;
    }

    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_HIGHT_COST = 1;

    private CompositeButton mBtnFirst;
    private CompositeButton mBtnSecond;

    /**
     * One of the TAG_ constants; if setDirection is never called it stays 0 and is treated as
     * south.
     */
    private int mDirection;

    private CharSequence mHighwayName;
    private int mHighwayID;

    /**
     * Read from entries 0 and 1 of mHighwayRouteData; -1 marks a route ID that could not be read,
     * and the click handler ignores a button whose route is -1.
     */
    private int mFirstRouteID;
    private int mSecondRouteID;

    private int mSelDirectionTag;

    private JSONArray mHighwayRouteData;
    private TextView mTitle;

    @Override
    protected void init() {

        CompositeButton button = (CompositeButton) view.findViewById(R.id.btn_home);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.home);
            }
        });

        CompositeButton buttonBack = (CompositeButton) view.findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.info_highway_cost_select_list);
            }
        });

        mTitle = (TextView) view.findViewById(R.id.title);
        mBtnFirst = (CompositeButton) view.findViewById(R.id.btn_direction_1);
        mBtnSecond = (CompositeButton) view.findViewById(R.id.btn_direction_2);
        mBtnFirst.setOnClickListener(mOnClickListener);
        mBtnSecond.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void loadSubViews() {
        // Title and buttons are built from whatever setHighwayRouteInfo and setDirection last
        // stored, so those must be called before the view loads.
        setTitleAndButtons(mDirection);
    }

    private void setTitleAndButtons(int direction) {

        mTitle.setText(mHighwayName);

        try {
            // Route data needs at least two entries: index 0 for the current direction, index 1
            // for the opposite one. On a parse error the catch only logs and a button whose
            // route ID was not read loads nothing.
            mFirstRouteID = mSecondRouteID = -1;
            mFirstRouteID = mHighwayRouteData.getJSONObject(0).getInt("route_Id");
            mSecondRouteID = mHighwayRouteData.getJSONObject(1).getInt("route_Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 第一個按鈕對應目前方向, 第二個按鈕為反方向
        switch (direction) {

        // A direction outside 0 to 3 matches no case, leaving both buttons with whatever labels
        // and tags they had before.
        case TAG_SOUTH:

            setBtnType(mBtnFirst, TAG_SOUTH);
            setBtnType(mBtnSecond, TAG_NORTH);

            break;

        case TAG_NORTH:

            setBtnType(mBtnFirst, TAG_NORTH);
            setBtnType(mBtnSecond, TAG_SOUTH);

            break;

        case TAG_EAST:

            setBtnType(mBtnFirst, TAG_EAST);
            setBtnType(mBtnSecond, TAG_WEST);

            break;

        case TAG_WEST:

            setBtnType(mBtnFirst, TAG_WEST);
            setBtnType(mBtnSecond, TAG_EAST);

            break;
        }
    }

    /**
     * Sets the label and both icons from the tag and stores the tag on the button for the click
     * handler; tag must be 0 to 3.
     */
    private void setBtnType(CompositeButton btn, int tag) {
        btn.setLabelString(mStrBtnText[tag]);
        btn.setIconNormal(mIconRes[tag]);
        btn.setIconHighlite(mIconRes[tag]);
        btn.setTag(tag);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    @Override
    protected void unloadSubViews() {
    }

    public void setHighwayRouteInfo(int highwayID, CharSequence highwayName, JSONArray routeData) {
        mHighwayID = highwayID;
        mHighwayName = highwayName;
        mHighwayRouteData = routeData;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mSelDirectionTag = (Integer) v.getTag();

            if ((mDirection == mSelDirectionTag ? mFirstRouteID : mSecondRouteID) == -1) {
                return;
            }

            // Example: with mDirection at TAG_NORTH (1), the second button carries TAG_SOUTH (0),
            // so tapping it differs from mDirection and loads mSecondRouteID.
            if (mDirection == mSelDirectionTag) {

                loadNodeDataFromWeb(mFirstRouteID);

            } else {

                loadNodeDataFromWeb(mSecondRouteID);
            }
        }
    };

    /**
     * Written by the worker Runnable and read by postExec of the same request.
     */
    private int mWsResult;
    private void loadNodeDataFromWeb(final int routeID) {
        final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
                .getController(R.layout.weblocation_internet_connecting);
        final GeoBotWSClient client = new GeoBotWSClient();
        // GET_KMPT_NODE_HW request, sent with the route ID as its KMPT ID.
        final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_KMPT_NODE_HW);

        Runnable Exec = new Runnable() {
            @Override
            public void run() {
                cmd.setKmptID(routeID);
                client.setCommand(cmd);
                mWsResult = client.syncStart();
            }
        };
        Runnable postExec = new Runnable() {
            @Override
            public void run() {
                if (mWsResult == GeoBotWSClient.WS_OKAY) {

                    try {

                        // Only the first object of the reply is read, and its KMPT_Node array
                        // becomes the IC list's data; a missing key or an empty array throws
                        // JSONException into the failure path.
                        JSONArray jsonArray = cmd.getRespJsonArray();

                        JSONArray data = jsonArray.getJSONObject(0).getJSONArray("KMPT_Node");

                        UIHighwayCostSelectListIC ctrl = (UIHighwayCostSelectListIC) SceneManager
                                .getController(R.layout.info_highway_cost_select_list_ic);

                        // needRefresh is set before the data and the view switch, so the IC list
                        // rebuilds from the new nodes when it is entered.
                        ctrl.needRefresh();
                        ctrl.setNodeICData(data);
                        SceneManager.setUIView(R.layout.info_highway_cost_select_list_ic);

                    } catch (JSONException e) {
                        Log.e("HighwayRealtimeStatus", "JSON array parse error!");
                        // The failure message is shown through the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webConn.showConnFailedMsg();
                            }
                        });
                    }

                } else {
                    Log.e("HighwayRealtimeStatus", "GET_KMPT_NODE web service error!");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webConn.showConnFailedMsg();
                        }
                    });
                }

                // Reached on success and on both failure paths, so the overlay is hidden after
                // every finished request.
                SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
            }
        };

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                // Cancelling hides the overlay the same way postExec does.
                SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
            }
        };
        webConn.setRunnables(Exec, postExec, cancel);
        webConn.start();
    }
}
