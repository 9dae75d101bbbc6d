/*
 * Shows one transit route's detail screen with four panels (stop list, timetable, fare and
 * photos), switched by the top text selector through setActiveGroupId. onEnter reads the route's
 * stations for the current direction from BusNtvEngine and fills the stop list and the timetable;
 * the switch button flips the direction and rebuilds both. The fare comes from start and end
 * stations chosen on other selection screens, which call back into didStationSelecte; the choices
 * are backed up so init can restore them. Photos are fetched on demand: a web-service loop
 * collects reachable photo links, then a worker thread downloads bitmaps and hands each one to the
 * UI thread for the grid, while setGetPhotoResultState decides which photo widgets are visible.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.RouteInfoEx;
import com.tortafen.jni.StationArray;
import com.tortafen.jni.TimeTable;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.ClickButton;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;
import com.tortafen.widget.TextSpinner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Most state lives in fields shared by onEnter, the button and list listeners and the photo
 * callbacks. mStationArray, mStationArraySize and mStoplistReturnSort must always describe the
 * same direction, because stop names, fare defaults and selection screens all index into the array
 * with that flag.
 */
public class UIRouteInfo extends UIControl {
    private final static String TAG = "UIRouteInfo";

    /**
     * Values for setMRT. refreshStoplist picks the MRT icon with them: only LINES_TPI selects the
     * tp icon, and any other value, including the default -1 and LINES_KSH, selects the ks icon.
     */
    public final static int LINES_TPI = 1;
    public final static int LINES_KSH = 2;
    /**
     * The four photo-panel states are stored in mPhotoResultState and applied by
     * setGetPhotoResultState. Each state shows a different combination of the photo grid, the
     * photo button and the two status labels.
     */
    public final static int PIC_REQUEST_STATE_GET_PHOTO = 0;					// func default
    public final static int PIC_REQUEST_STATE_SHOW_PHOTO = 1;				
    public final static int PIC_REQUEST_STATE_REQUEST_FAIL = 2;				// request failed
    public final static int PIC_REQUEST_STATE_PHOTO_NOT_AVILABLE = 3;		// no photo

    protected TextView mLabelTitle;
    protected TextView mLabelPrice;
    protected TextView mLabelNoConnection;
    protected TextView mLabelNotAvailable;

    protected ViewGroup mGroupStoplist;
    protected ViewGroup mGroupTimetable;
    protected ViewGroup mGroupFare;
    protected ViewGroup mGroupPhoto;
    protected ListBox mListStoplist;
    protected ListBox mListTimetable;
    protected ArrayList<ListItem> mArrayTimetable;
    protected CompositeButton btnPageUp;
    protected CompositeButton btnPageDown;
    protected CompositeButton mBtnHome;
    protected CompositeButton mBtnBack;
    protected CompositeButton mBtnSwitch;
    protected CompositeButton mBtnPhoto;
    protected ClickButton mBtnDeparture;
    protected ClickButton mBtnArrive;
    protected TextSpinner mSSchedualeSortSpinner;
    private StationArray mBackupStartStation;
    private StationArray mBackupEndStation;

    protected TextSelector mSelectorInfo;
    protected String mTitleString;
    /**
     * Stays -1 until a panel is chosen. setActiveGroupId(-1) matches no case in its switch, so it
     * leaves every panel's visibility unchanged.
     */
    protected int activeGroupId = -1;

    /**
     * Maps a displayed start-station name to its schedule start sort. It is filled in
     * refreshScheduale and read by selectSScheduleSort. If two start sorts share a station name,
     * only the later one remains.
     */
    protected Map<String, Integer> mSSchedualeSortStations;

    final int IC_STOP = R.drawable.icon_small_stops_off;
    final int IC_STOP_HL = R.drawable.icon_small_stops_off;

    /**
     * A route ID of 0 means no route is loaded. onEnter, refreshScheduale and the switch listener
     * then skip their engine reads.
     */
    int mRouteID, mCategoryID;
    /**
     * True while the stop list shows the return direction. refreshStoplist then walks the station
     * array backwards, and the fare defaults swap the first and last stations.
     */
    boolean mStoplistReturnSort;
    /**
     * Selects which side OnUpdateStation writes. 0 means the start station and any other value
     * means the end station. The two select-button listeners set it to 0 or 1 before they open a
     * selection screen.
     */
    int mStationSelectMode;
    /**
     * Holds the station rows for the current direction. onEnter and the switch listener replace
     * it, together with mStationArraySize, from the count that the engine returns.
     */
    StationArray[] mStationArray;
    boolean nophoto = false;
    int mStationArraySize;
    /**
     * 0 means no station is chosen; when both are 0, refreshStoplist resets the fare stations.
     * Otherwise each holds a StationSort, or a StationID for categories 1102 and 1107, as written
     * by OnUpdateStation.
     */
    int mStartStationSort = 0;
    int mEndStationSort = 0;
    /**
     * Set to false when a photo request starts and to true once a link is accepted. The completion
     * step of retrieveWebPhotos reads it to choose between showing photos and reporting a failure.
     */
    boolean mhasPhoto = false;
    /**
     * Holds the result of the last syncStart call. The link loop continues only while this equals
     * WS_OKAY.
     */
    byte mWsResult;
    /**
     * Holds the reachable photo links. resetPhotWebView replaces it before each request, the
     * retrieve loop appends to it, and the download thread iterates over it.
     */
    private List<String> mPhotoUrls;
    /**
     * Holds the last index chosen in the top selector, so that onEnter can show the same panel
     * again.
     */
    private int mSelectorIndex = 0;
    private int mPhotoResultState = PIC_REQUEST_STATE_GET_PHOTO;
    /**
     * While true, onEnter resets the photo panel to the get-photo state and sets the count to 0.
     * The completion step of retrieveWebPhotos sets it to false, so later entries restore the
     * stored state and bitmap count. The home and back buttons and clearCache set it back to true.
     */
    private boolean shouldSendRequest = true;
    /**
     * When true, onEnter skips every refresh and keeps the current panels. The back soft-key of
     * the map dialog sets it, and loadSubViews clears it when the current layout is this screen.
     */
    protected boolean useCache = false;
    public static Semaphore mSp = null;
    /**
     * Set by setMRT and read only when choosing the MRT stop icon.
     */
    private int MSR_SELECT = -1;
    /**
     * Holds the downloaded bitmaps. updatePhotoWebView creates a new list for each download run,
     * the UI-thread callbacks grow it, and MyGridViewAdapter reads the same list.
     */
    private ArrayList<Bitmap> bmArray;
    private GridView gridView;
    
    public void setMRT(int lines)
    {
    	MSR_SELECT = lines;
    }
    
    /**
     * Static, so one value is shared by all instances through setLinesType and getLinesType.
     * Nothing in this class reads it.
     */
    private static int mResType=-1;
    public static void setLinesType(int resType)
    {
    	mResType = resType;
    }
    
    public static int getLinesType()
    {
    	return mResType;
    }
    
    /**
     * Looks up the widgets and wires the listeners. gridView is only looked up when nophoto is
     * false; otherwise it stays null, and the null checks in setGetPhotoResultState and the
     * download callback skip it.
     */
    @Override
    protected void init() {
        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        mBtnSwitch = (CompositeButton) view.findViewById(R.id.btn_switch);
        mBtnSwitch.setOnClickListener(onBtnSwitchStoplistOrder);
        mBtnDeparture = (ClickButton) view.findViewById(R.id.btn_departure);
        mBtnDeparture.setOnClickListener(onBtnSelectStartStation);
        mBtnArrive = (ClickButton) view.findViewById(R.id.btn_arrive);
        mBtnArrive.setOnClickListener(onBtnSelectEndStation);
        mBtnPhoto = (CompositeButton) view.findViewById(R.id.btn_photo);
        mBtnPhoto.setOnClickListener(onBtnGetPhoto);

        mSSchedualeSortSpinner = (TextSpinner) view.findViewById(R.id.route_info_departure);

        mLabelTitle = (TextView) view.findViewById(R.id.label_route_info);
        mLabelPrice = (TextView) view.findViewById(R.id.label_price);
        mLabelNoConnection = (TextView) view.findViewById(R.id.label_no_connection);
        mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);

        mListStoplist = (ListBox) view.findViewById(R.id.stoplist_list);
        mListTimetable = (ListBox) view.findViewById(R.id.timetable_list);
        mSelectorInfo = (TextSelector) view.findViewById(R.id.selector_route_info);

        if(!nophoto)
        {
            gridView  = (GridView) view.findViewById(R.id.gridview_bus_photo);
            // Both scroll callbacks are empty, so scrolling the photo grid triggers nothing here.
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                }
            });
        }
        
        mGroupStoplist = (ViewGroup) view.findViewById(R.id.content_route_info_stoplist);
        mGroupTimetable = (ViewGroup) view.findViewById(R.id.content_route_info_timetable);
        mGroupFare = (ViewGroup) view.findViewById(R.id.content_route_info_fare);
        mGroupPhoto = (ViewGroup) view.findViewById(R.id.content_route_info_photo);

        // Both lists start empty. refreshStoplist and refreshTimetable later replace their
        // contents.
        mListStoplist.initListData(new ArrayList<ListItem>());
        mListTimetable.initListData(new ArrayList<ListItem>());

        mSelectorInfo.setTextSelectorEventListener(selectInfo);

        mBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaving for home clears the chosen stations, the fare text and the backups. It
                // also makes the next entry start a fresh photo state.
                resetCache();
                shouldSendRequest = true;
                SceneManager.setUIView(R.layout.home);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	resetCache();
                shouldSendRequest = true;
                returnToPrevious();
            }
        });

        // Restores the backed-up station choices only when the current layout is this screen. The
        // mode is set to 0 and then to 1, so each backup updates its own button label and sort.
        // Doing the end station second means updateFareInfo runs once both labels are set. The
        // original mode is put back afterwards, so the side of a selection already in progress is
        // kept.
        if (SceneManager.getCurrentViewLayoutResId() == R.layout.info_route_info) {
            int mBackupSelectMode = mStationSelectMode;
            if (mBackupStartStation != null) {
                mStationSelectMode = 0;
                OnUpdateStation(mBackupStartStation);
            }
            if (mBackupEndStation != null) {
                mStationSelectMode = 1;
                OnUpdateStation(mBackupEndStation);
            }

            mStationSelectMode = mBackupSelectMode;
        }
        // There is one permit, taken by the photo-state update on the UI thread. The field is
        // static and is replaced on every init.
        mSp = new Semaphore(1);
    }

    /**
     * Clears useCache when this screen is the current layout, so the next onEnter reloads
     * everything.
     */
    @Override
    protected void loadSubViews() {
        if (SceneManager.getCurrentViewLayoutResId() == R.layout.info_route_info) {
            useCache = false;
        }
    }

    /**
     * Always restores the title, selector position and visible panel. Station data, timetable,
     * photo state and the switch button are reloaded only when useCache is false, so returning
     * from the map dialog keeps the screen as it was.
     */
    @Override
    protected void onEnter() {
        super.onEnter();
        mLabelTitle.setText(mTitleString);
        mSelectorInfo.setTextContent(mSelectorIndex);

        setActiveGroupId(activeGroupId);
        if (!useCache) {
            // The current index is saved before the string list is swapped and reapplied
            // afterwards, so the chosen panel survives the change of list.
            int index = mSelectorInfo.getCurrentIndex();
            // only surface bus (1101) and highway bus (1103) routes offer photos
            if (mCategoryID != 1101 
                    && mCategoryID != 1103) {
                mSelectorInfo.setStringList(activity.getResources().getStringArray(R.array.route_info_list_without_photo));
            } else {
                mSelectorInfo.setStringList(activity.getResources().getStringArray(R.array.route_info_list));
            }
            mSelectorInfo.setTextContent(index);

            // Reads the station count for the current direction first, then passes that count to
            // ReadStationData. The forward count passes 0 as its last argument.
            if (mRouteID != 0) {
                int hBus = BusNtvEngineManager.getBus();
                int ui_value;
                if (!mStoplistReturnSort)
                    ui_value = BusNtvEngine.GetFStationCount(hBus, mRouteID, mCategoryID, 0);
                else
                    ui_value = BusNtvEngine.GetRStationCount(hBus, mRouteID, mCategoryID);
                mStationArray = new StationArray[ui_value];
                mStationArraySize = ui_value;

                mStationArray = BusNtvEngine.ReadStationData(hBus, ui_value);
                refreshStoplist(ui_value, mStationArray);
            }

            // A StackOverflowError from building the timetable is caught and printed, so entering
            // the screen still finishes the photo and switch-button steps.
            try {
                refreshScheduale();
            } catch (StackOverflowError er) {
                er.printStackTrace();
            }

            // On a fresh entry the panel offers the get-photo button. Otherwise the stored state
            // and the current number of bitmaps are shown again, but only if a download list
            // already exists.
            if (shouldSendRequest) {
                setGetPhotoResultState(PIC_REQUEST_STATE_GET_PHOTO);
                //-- clear photo-count in each enter
                setPhotoCountLabel(0);
            } else {
                if (bmArray != null) {
                    setGetPhotoResultState(this.mPhotoResultState);
                    setPhotoCountLabel(bmArray.size());   
                } 
            }

            // Runs after setActiveGroupId at the start of onEnter and overrides its switch-button
            // visibility. The button is shown only on the stop-list panel, and only when the route
            // has return stations.
            if (hasReturnRoute(mRouteID, mCategoryID) && (activeGroupId == R.id.content_route_info_stoplist)) {
                mBtnSwitch.setVisibility(View.VISIBLE);
            } else {
                mBtnSwitch.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    @Override
    protected void unloadSubViews() {
    }

    public int getActiveGroupId() {
        return activeGroupId;
    }

    /**
     * Shows exactly one of the four content panels and its count label, and hides the rest. The
     * switch button is made visible only for the stop list. An id that matches no case changes
     * nothing except the stored id.
     */
    public void setActiveGroupId(int viewGroupId) {
        activeGroupId = viewGroupId;
        
        // The three count labels are looked up on each call and may be absent from the layout,
        // which is why each use is null-checked.
        View textIndexCount1 = view.findViewById(R.id.timetable_index_count);
        View textIndexCount2 = view.findViewById(R.id.stoplist_index_count);
        View textIndexCount3 = view.findViewById(R.id.photos_index_count);

        switch (activeGroupId) {
            case R.id.content_route_info_stoplist:
                mBtnSwitch.setVisibility(View.VISIBLE);
                mGroupStoplist.setVisibility(View.VISIBLE);
                mGroupTimetable.setVisibility(View.INVISIBLE);
                mGroupFare.setVisibility(View.INVISIBLE);
                mGroupPhoto.setVisibility(View.INVISIBLE);
                if (textIndexCount1 != null) {
                    textIndexCount1.setVisibility(View.INVISIBLE);
                }
                if (textIndexCount2 != null) {
                    textIndexCount2.setVisibility(View.VISIBLE);
                }
                if (textIndexCount3 != null) {
                    textIndexCount3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.content_route_info_timetable:
                mBtnSwitch.setVisibility(View.INVISIBLE);
                mGroupStoplist.setVisibility(View.INVISIBLE);
                mGroupTimetable.setVisibility(View.VISIBLE);
                mGroupFare.setVisibility(View.INVISIBLE);
                mGroupPhoto.setVisibility(View.INVISIBLE);
                if (textIndexCount1 != null) {
                    textIndexCount1.setVisibility(View.VISIBLE);
                }
                if (textIndexCount2 != null) {
                    textIndexCount2.setVisibility(View.INVISIBLE);
                }
                if (textIndexCount3 != null) {
                    textIndexCount3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.content_route_info_fare:
                mBtnSwitch.setVisibility(View.INVISIBLE);
                mGroupStoplist.setVisibility(View.INVISIBLE);
                mGroupTimetable.setVisibility(View.INVISIBLE);
                mGroupFare.setVisibility(View.VISIBLE);
                mGroupPhoto.setVisibility(View.INVISIBLE);
                if (textIndexCount1 != null) {
                    textIndexCount1.setVisibility(View.INVISIBLE);
                }
                if (textIndexCount2 != null) {
                    textIndexCount2.setVisibility(View.INVISIBLE);
                }
                if (textIndexCount3 != null) {
                    textIndexCount3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.content_route_info_photo:
                mBtnSwitch.setVisibility(View.INVISIBLE);
                mGroupStoplist.setVisibility(View.INVISIBLE);
                mGroupTimetable.setVisibility(View.INVISIBLE);
                mGroupFare.setVisibility(View.INVISIBLE);
                mGroupPhoto.setVisibility(View.VISIBLE);
                if (textIndexCount1 != null) {
                    textIndexCount1.setVisibility(View.INVISIBLE);
                }
                if (textIndexCount2 != null) {
                    textIndexCount2.setVisibility(View.INVISIBLE);
                }
                if (textIndexCount3 != null) {
                    textIndexCount3.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides both page buttons when the whole list fits. Otherwise it disables page-up at position
     * 0 and page-down when the last item is visible. Example: with 20 items, 5 visible and
     * position 15, 15+5 equals 20, so page-down is disabled and page-up is enabled.
     */
    protected void CheckPageBtnVisible(ListBox lbList, CompositeButton btnPageUp, CompositeButton btnPageDown) {
        if (lbList.getVisibleItemCount() == lbList.getTotalItemCount()) {
            btnPageUp.setVisibility(View.INVISIBLE);
            btnPageDown.setVisibility(View.INVISIBLE);
        } else {
            btnPageUp.setVisibility(View.VISIBLE);
            btnPageDown.setVisibility(View.VISIBLE);

            if (lbList.getCurrentPosition() == 0)
                btnPageUp.setDisabled(true);
            else
                btnPageUp.setEnabled(true);

            if (lbList.getCurrentPosition() + lbList.getVisibleItemCount() == lbList.getTotalItemCount())
                btnPageDown.setDisabled(true);
            else
                btnPageDown.setEnabled(true);
        }
    }

    protected void SetPageBtnInvisible(CompositeButton btnPageUp, CompositeButton btnPageDown) {
        btnPageUp.setVisibility(View.INVISIBLE);
        btnPageDown.setVisibility(View.INVISIBLE);
    }

    /**
     * Only stores the IDs. They take effect at the next onEnter that runs with useCache false.
     */
    public void setRoute(int routeID, int categoryID) {
        this.mRouteID = routeID;
        this.mCategoryID = categoryID;
    }

    /**
     * Writes the label at once, so init must have run first to set mLabelTitle.
     */
    public void setTitleLabel(String title) {
        this.mTitleString = title;

        mLabelTitle.setText(mTitleString);
    }

    /**
     * Scans the stations linearly and returns the name of the first one with that sort. It returns
     * an empty string when none matches, for example for the sort -1 used for return-direction
     * schedules. mStationArray must be non-null.
     */
    protected String GetPOINameByStationSort(int StationSort) {
        for (int i = 0; i < mStationArray.length; i++) {
            if (mStationArray[i].StationSort == StationSort)
                return GetPOINameByIndex(i);
        }
        return "";
    }

    /**
     * An index at or above the array length gives an empty string. Otherwise the station's POI is
     * looked up by ID, and the name is taken from the first returned record.
     */
    protected String GetPOINameByIndex(int index) {
        if (index >= mStationArray.length)
            return "";
        int hBus = BusNtvEngineManager.getBus();
        int i_value = BusNtvEngine.GetPOIbyID(hBus, mStationArray[index].StationID);

        POIInfoEx[] poiInfos = BusNtvEngine.ReadPOIData(hBus, i_value);

        return poiInfos[0].POINAME;
    }

    /**
     * Returns the sort of the first station with that ID. When none matches, it returns
     * mStationArraySize, for example 12 for a 12-station list.
     */
    protected int GetPOISortByPOIID(int POIID) {
        for (int i = 0; i < mStationArraySize; i++) {
            if (mStationArray[i].StationID == POIID)
                return mStationArray[i].StationSort;
        }
        return mStationArraySize;
    }

    /**
     * Chooses the engine fare call by category. Categories 1102 and 1105 ignore the route, and
     * 1104 also reads the route's Type and passes it as a byte. Any other category leaves the
     * value at 0, which setFareValue shows as the zero-fare text.
     */
    protected void updateFareInfo() {
        int hBus = BusNtvEngineManager.getBus();
        float f_value = 0;
        switch (mCategoryID) {
        case 1101:
            f_value = BusNtvEngine.GetTicketFee(hBus, mRouteID, mStartStationSort, mEndStationSort);
            break;
        case 1102:
            f_value = BusNtvEngine.GetSubwayTicketFee(hBus, mStartStationSort, mEndStationSort);
            break;
        case 1103:
            f_value = BusNtvEngine.GetTicketFee(hBus, mRouteID, mStartStationSort, mEndStationSort);
            break;
        case 1104:
            RouteInfoEx RIE=BusNtvEngine.GetRouteInfo(hBus, mRouteID);
            f_value = BusNtvEngine.GetTrainTicketFee(hBus, mStartStationSort, mEndStationSort, (byte) RIE.Type);
            break;
        case 1105:
            f_value = BusNtvEngine.GetHSRTicketFee(hBus, mStartStationSort, mEndStationSort);
            break;
        case 1106:
            f_value = BusNtvEngine.GetAirPlaneTicketFee(hBus, mRouteID, mStartStationSort, mEndStationSort);
            break;
        case 1107:
            f_value = BusNtvEngine.GetShipTicketFee(hBus, mRouteID, mStartStationSort, mEndStationSort);
            break;
        }
        setFareValue(f_value);
    }

    /**
     * Clears the route, the direction, the station data and the chosen sorts, and forces a fresh
     * photo request and a full reload on the next entry. The button labels and backups are left to
     * resetCache.
     */
    @Override
    public void clearCache() {
        mStartStationSort = 0;
        mEndStationSort = 0;
        mRouteID = 0;
        mCategoryID = 0;
        mStoplistReturnSort = false;
        mStationArray = null;
        mStationArraySize = 0;
        mStationSelectMode = 0;

        shouldSendRequest = true;
        useCache = false;
    }
    
    /**
     * Same as clearCache except that mStartStationSort and mEndStationSort are kept.
     */
    public void clearCacheFix() {
        mRouteID = 0;
        mCategoryID = 0;
        mStoplistReturnSort = false;
        mStationArray = null;
        mStationArraySize = 0;
        mStationSelectMode = 0;

        shouldSendRequest = true;
        useCache = false;
    }

    /**
     * Builds one list item per station with the stop name, city and town, and stores the POIID in
     * the tag for onItemSelected. In return order item k reads SA[size-1-k]; with size 5, item 0
     * comes from SA[4]. A category with no case keeps icon 0.
     */
    protected void refreshStoplist(int size, StationArray[] SA) {
        int i_value;
        int hBus = BusNtvEngineManager.getBus();
        ArrayList<ListItem> stopsArray = new ArrayList<ListItem>();

        int iconNormal = 0;

        switch (mCategoryID) {
        case 1101:
            iconNormal = R.drawable.icon_small_stops_off;
            break;
        case 1103:
            iconNormal = R.drawable.icon_small_highwaybus_off;
            break;
        case 1102:
            if(MSR_SELECT==LINES_TPI)
            	iconNormal = R.drawable.icon_small_mrttp_off;
            else
                iconNormal = R.drawable.icon_small_mrtks_off;
            break;
        case 1104:
            iconNormal = R.drawable.icon_small_railwaytw_off;
            break;
        case 1105:
            iconNormal = R.drawable.icon_small_highspeedrail_off;
            break;
        case 1106:
            iconNormal = R.drawable.icon_small_airline_off;
            break;
        case 1107:
            iconNormal = R.drawable.icon_small_liner_off;
            break;
        }
        for (int k = 0; k < size; k++) {
            if (mStoplistReturnSort)
                i_value = BusNtvEngine.GetPOIbyID(hBus, SA[size - 1 - k].StationID);
            else
                i_value = BusNtvEngine.GetPOIbyID(hBus, SA[k].StationID);

            POIInfoEx[] poiInfos = BusNtvEngine.ReadPOIData(hBus, i_value);
            String stopName = poiInfos[0].POINAME;
            String subLabel = poiInfos[0].CITYNAME + "," + poiInfos[0].TOWNNAME;
            ListItem item = new ListItem(iconNormal, iconNormal, stopName, subLabel);
            item.setTag(poiInfos[0].POIID);
            stopsArray.add(item);
        }
        mListStoplist.refreshListData(stopsArray);
        mListStoplist.setOnItemClickListener(onItemSelected);

        //-- set default fare stations when none were chosen yet
        if (mStartStationSort == 0 && mEndStationSort == 0 && mStationArray.length > 0) {
        	resetFareValueStations();
        }
    }

    /**
     * Sets the fare selection screen's defaults to the first and last stations of the direction
     * shown; when reversed, the array's last entry becomes the start. It needs a non-empty
     * mStationArray. resetCache then clears the labels and backups.
     */
    private void resetFareValueStations() {
        UIFareSelectStop control = (UIFareSelectStop)SceneManager.getController(R.layout.info_fare_select_stop);
        if (mStoplistReturnSort) {
            control.setStartStationSortIndex(mStationArray[mStationArraySize - 1].StationSort);
            control.setEndStationSortIndex(mStationArray[0].StationSort);
        } else {
            control.setStartStationSortIndex(mStationArray[0].StationSort);
            control.setEndStationSortIndex(mStationArray[mStationArraySize - 1].StationSort);
        }

        resetCache();
    }

    /**
     * Loads the timetable for the route and fills the start-station spinner. With more than two
     * schedule start sorts the spinner is enabled and lists them, and the first one is loaded.
     * Otherwise the spinner is disabled, and the start sort is -1 for the return direction or 1
     * for the forward direction.
     */
    protected void refreshScheduale() {
        if (mRouteID == 0)
            return;
        int hBus = BusNtvEngineManager.getBus();

        int sschedualeCount;

        int startSortIndex, rstimeCount;
        short ss[], startSorts[] = null;

        sschedualeCount = BusNtvEngine.GetSScheduleSortCount(hBus, mRouteID, mCategoryID);
        if (sschedualeCount != 0) {
            Log.d("GeoBot", "GetSScheduleSortCount=" + sschedualeCount);
            Log.d("GeoBot", "mStationArray[0].StationSort=" + mStationArray[0].StationSort);
        }

        if (sschedualeCount > 2) {
            mSSchedualeSortSpinner.setDisabled(false);
            ss = new short[sschedualeCount];
            startSorts = BusNtvEngine.ReadSScheduleSortData(hBus, sschedualeCount);
            startSortIndex = startSorts[0];
        } else {
            if (mStoplistReturnSort == true) {
                startSortIndex = -1;
            } else {
                startSortIndex = 1;
            }
            mSSchedualeSortSpinner.setDisabled(true);
        }

        // The start sort is narrowed to short for the engine call. The returned count is then
        // passed back to ReadRSTimeScheduleData.
        rstimeCount = BusNtvEngine.GetRSTimeSchedule(hBus, mRouteID, (short)startSortIndex, mCategoryID);

        if (rstimeCount > 0) {
            Log.d("GeoBot", "GetRSTimeSchedule=" + rstimeCount);
            // Caps the rows read; for example, a count of 730 reads and lists only 500.
            if (rstimeCount > 500)
                rstimeCount = 500;

            TimeTable[] TT = BusNtvEngine.ReadRSTimeScheduleData(hBus, rstimeCount);

            try {
                refreshTimetable(rstimeCount, TT);
            } catch (StackOverflowError err) {
                err.printStackTrace();
            }

            // With several start sorts the spinner lists each start station's name and keeps the
            // name-to-sort map for selectSScheduleSort. With a single fixed start it shows one
            // name and has no listener, so changing it does nothing.
            if (startSorts != null) {
                CharSequence stations[] = new CharSequence[startSorts.length];
                mSSchedualeSortStations = new HashMap<String, Integer>();
                for (int i=0;i<startSorts.length;i++) {
                    stations[i] = GetPOINameByStationSort(startSorts[i]);
                    mSSchedualeSortStations.put(stations[i].toString(), new Integer(startSorts[i]));
                }
                mSSchedualeSortSpinner.setStringList(stations);
                mSSchedualeSortSpinner.setTextSelectorEventListener(selectSScheduleSort);
            } else {
                mSSchedualeSortSpinner.setStringList(new String[] {GetPOINameByStationSort(startSortIndex)} );
                mSSchedualeSortSpinner.setTextSelectorEventListener(null);
            }

            mSSchedualeSortSpinner.setTextContent(0);
        } else {
            // With no schedule rows the spinner shows one fixed text and has no listener.
            // refreshTimetable(0, null) then empties the list, and the loop never touches the null
            // array.
            mSSchedualeSortSpinner.setStringList(new String[] {"無資料"} );
            mSSchedualeSortSpinner.setTextSelectorEventListener(null);
            mSSchedualeSortSpinner.setTextContent(0);

            refreshTimetable(0, null);
        }
    }

    /**
     * Treats Time as minutes and splits it into hours and minutes. For example, 545 gives hour 9
     * and minute 5, shown as 09:05. Each row also carries a text for the row's DateTypeID.
     */
    protected void refreshTimetable(int size, TimeTable[] TT) {
        ArrayList<ListItem> scheduleArray = new ArrayList<ListItem>();

        for (int i = 0; i < size; i++) {
            int hour = TT[i].Time / 60;
            int min = TT[i].Time - (hour * 60);
            String scheduleType = "";

            // A DateTypeID with no case leaves the type text empty.
            switch (TT[i].DateTypeID) {
            case 1:
                scheduleType = "一般時刻";
                break;
            case 2:
                scheduleType = "假日時段";
                break;
            case 3:
                scheduleType = "每日行駛";
                break;
            case 11:
                scheduleType = "星期一";
                break;
            case 12:
                scheduleType = "星期二";
                break;
            case 13:
                scheduleType = "星期三";
                break;
            case 14:
                scheduleType = "星期四";
                break;
            case 15:
                scheduleType = "星期五";
                break;
            case 16:
                scheduleType = "星期六";
                break;
            case 17:
                scheduleType = "星期日";
                break;

            }
            String scheduleTime = getTimeString(hour, min);

            // SDK version 3 uses the two-argument ListItem constructor; every other version uses
            // the five-argument form with icon -1.
            if (NaviKing.SDKVersion == 3) {
                scheduleArray.add(new ListItem(scheduleType, scheduleTime));
            } else {
                scheduleArray.add(new ListItem(-1, scheduleType, null, scheduleTime, null));
            }
        }
        mListTimetable.refreshListData(scheduleArray);
    }

    /**
     * Fills the start or end button and sort from the selected station, depending on
     * mStationSelectMode, and keeps the station as a backup for init. For categories 1102 and 1107
     * the station's ID is stored instead of its sort, and the fare calls read that value.
     */
    private void OnUpdateStation(StationArray station) {
        int hBus = BusNtvEngineManager.getBus();
        int i_value = BusNtvEngine.GetPOIbyID(hBus, station.StationID);
        String stationName = BusNtvEngine.ReadPOIData(hBus, i_value)[0].POINAME;

        if (mStationSelectMode == 0) {
            setBtnStartStationLabel(stationName);

            // MRT (1102) and liner (1107) fares are looked up by station ID
            if (mCategoryID == 1102 || mCategoryID == 1107)
                mStartStationSort = station.StationID;
            else
                mStartStationSort = station.StationSort;
            mBackupStartStation = station;
        } else {
            setBtnEndStationLabel(stationName);

            if (mCategoryID == 1102 || mCategoryID == 1107)
                mEndStationSort = station.StationID;
            else
                mEndStationSort = station.StationSort;
            mBackupEndStation = station;
        }

        // The fare is computed only when both button labels differ from their default titles, so
        // choosing just one side leaves the price unchanged.
        if (isBtnStartStationSet() && isBtnEndStationSet()) {
            updateFareInfo();
        }
    }

    protected void setBtnStartStationLabel(String str) {
        mBtnDeparture.setText(str);
    }

    protected void setBtnEndStationLabel(String str) {
        mBtnArrive.setText(str);
    }

    /**
     * Enabling only changes clickability; the label is unchanged.
     */
    protected void setBtnStartStationEnabled(boolean isEnabled) {
        mBtnDeparture.setClickable(isEnabled);
    }

    protected void setBtnEndStationEnabled(boolean isEnabled) {
        mBtnArrive.setClickable(isEnabled);
    }

    protected void resetBtnStartStationLabel() {
        setBtnStartStationLabel(activity.getResources().getString(R.string.departure_stop_title));
    }

    protected void resetBtnEndStationLabel() {
        setBtnEndStationLabel(activity.getResources().getString(R.string.arrive_stop_title));
    }

    /**
     * A side counts as set when its label text differs from the default title. The label's
     * CharSequence is cast to String, so the button must hold a String.
     */
    protected boolean isBtnStartStationSet() {
        String lable = (String)mBtnDeparture.getText();
        String title = activity.getResources().getString(R.string.departure_stop_title);
        return (lable.compareTo(title) != 0);
    }

    protected boolean isBtnEndStationSet() {
        String lable = (String)mBtnArrive.getText();
        String title = activity.getResources().getString(R.string.arrive_stop_title);
        return (lable.compareTo(title) != 0);
    }

    /**
     * 0, -1 and -2 each map to a fixed message. Any other value is truncated to an integer, so
     * 25.7 is shown as 25.
     */
    protected void setFareValue(float value) {
        if (value == 0) {
            mLabelPrice.setText("免費");
        } else if (value == -1) {
            mLabelPrice.setText("尚無提供票價資訊");
        } else if (value == -2) {
            mLabelPrice.setText("此區間無法上/下車");
        } else {
            mLabelPrice.setText(Integer.toString((int) value));
        }
    }

    /**
     * Writes the digit 0 directly rather than the zero-fare message used by setFareValue.
     */
    protected void resetFareValue() {
        mLabelPrice.setText(Integer.toString(0));
    }

    /**
     * Returns both buttons to their default titles, which makes isBtnStartStationSet and
     * isBtnEndStationSet false, and drops the backups that init would restore.
     */
    public void resetCache() {
        resetBtnStartStationLabel();
        resetBtnEndStationLabel();
        resetFareValue();
        mBackupStartStation = null;
        mBackupEndStation = null;
    }

    /**
     * Runs a photo request through the internet-connecting screen: Exec collects links, postExec
     * updates the photo panel, and cancel hides the connection screens. The index only affects
     * failure handling, and the only caller passes 0.
     */
    private void retrieveWebPhotos(final int index) {
        final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);

        final GeoBotWSClient client = new GeoBotWSClient();
        final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_BUS_PIC_STR);

        Runnable Exec = new Runnable() {
            @Override
            public void run() {
                int hBus = BusNtvEngineManager.getBus();
                // The web service is queried with the engine's server route ID, not with mRouteID
                // itself.
                int i_value = BusNtvEngine.GetServerRouteID(hBus, mRouteID);
                boolean bCheckStatusSucess = true;
                int m_lcount = 0;

                cmd.setRouteID(i_value);
                cmd.setNO(m_lcount);
                cmd.setFlagSize(0);
                client.setCommand(cmd);

                mhasPhoto = false;
                // Each request asks the service for photo link number m_lcount, starting at 0. The
                // loop stops at the first answer other than WS_OKAY, the first link that does not
                // return HTTP 200, or the first malformed URL or I/O error. Links found before the
                // stop are kept.
                mWsResult = client.syncStart();

                // keep requesting photo links while the service answers and each link is reachable
                while (mWsResult == GeoBotWSClient.WS_OKAY && bCheckStatusSucess) {
                    String respStr = cmd.getRespString();
                    HttpURLConnection httpTestConnection;

                    // The link is encoded before being parsed, keeping ':' and '/' so it still
                    // forms a URL.
                    respStr = GetUrlEncodeString(respStr);

                    try {
                        URL mUrl = new URL(respStr);

                        // Only the status code is read. The connection is closed in finally even
                        // if reading the status throws.
                        httpTestConnection = (HttpURLConnection) mUrl.openConnection();
                        try {
                            if (httpTestConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                                bCheckStatusSucess = true;
                            else
                                bCheckStatusSucess = false;
                        } finally {
                            httpTestConnection.disconnect();
                        }

                        // An accepted link is stored, and the next number is requested at once.
                        // Its result becomes the new loop condition.
                        if (bCheckStatusSucess) {
                            mPhotoUrls.add(respStr);
                            m_lcount++;

                            cmd.setRouteID(i_value);
                            cmd.setNO(m_lcount);
                            cmd.setFlagSize(0);
                            client.setCommand(cmd);

                            mWsResult = client.syncStart();
                            mhasPhoto = true;
                        }
                    } catch (MalformedURLException e) {
                        Log.e(TAG, "Get http status error!");
                        e.printStackTrace();
                        bCheckStatusSucess = false;
                    } catch (IOException ioe) {
                        Log.e(TAG, "Get http status IOException!");
                        ioe.printStackTrace();
                        bCheckStatusSucess = false;
                    }
                }
            }
        };

        // If any link was accepted, the download thread starts and the grid is shown. Otherwise
        // the panel shows a connection-failed message, a not-available state or a request-failed
        // state, depending on the header check and the network status.
        Runnable postExec = new Runnable() {
            @Override
            public void run() {
                if (mhasPhoto) {
                    updatePhotoWebView();

                    if (mPhotoUrls != null && mPhotoUrls.size() > 0) {
                        setGetPhotoResultState(PIC_REQUEST_STATE_SHOW_PHOTO);
                    } else {
                        setGetPhotoResultState(PIC_REQUEST_STATE_PHOTO_NOT_AVILABLE);
                    }
                } else {
                    // Any header-check result other than 1 shows the connection-failed message and
                    // leaves the photo state unchanged.
                    if (GeoBotWSClient.getHeaderCheckResult() != 1)
                        webConn.showConnFailedMsg();
                    else {
                        if (client.getNetworkStatus() == 0) {
                            if (index == 0) {
                                setGetPhotoResultState(PIC_REQUEST_STATE_PHOTO_NOT_AVILABLE);
                            }
                        } else {
                            if (index == 0) {
                                setGetPhotoResultState(PIC_REQUEST_STATE_REQUEST_FAIL);
                            }
                        }
                    }
                }
                // Stops the next onEnter from resetting the panel, so the outcome stays visible
                // until home, back or clearCache.
                shouldSendRequest = false;
                SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
            }
        };

        // Cancelling hides both the reminder and the connecting screens.
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                SceneManager.hideUIView(R.layout.weblocation_internet_remind);
                SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
            }
        };

        // The three steps must be set before start() is called.
        webConn.setRunnables(Exec, postExec, cancel);
        webConn.start();
    }

    public void setStartStationSort(int startStationSort) {
        mStartStationSort = startStationSort;
    }

    public void setEndStationSort(int endStationSort) {
        mEndStationSort = endStationSort;
    }

    /**
     * Pads each value below 10 with a leading zero. For example, hour 7 and minute 5 give 07:05;
     * values of 10 or more are used as they are.
     */
    protected String getTimeString(int hour, int min) {
        String minStr;
        String hourStr;

        if (hour < 10)
            hourStr = "0" + hour;
        else
            hourStr = Integer.toString(hour);

        if (min < 10)
            minStr = "0" + min;
        else
            minStr = Integer.toString(min);

        return hourStr + ":" + minStr;
    }

    /**
     * Returns to the stop-list panel and moves the selector to index 0, passing false as its
     * second argument.
     */
    public void resetSelectorInfo() {
        setActiveGroupId(R.id.content_route_info_stoplist);
        mSelectorInfo.setTextContent(0, false);
    }

    /**
     * Applies a photo state while holding the single permit of mSp, always releasing it in
     * finally. If the wait is interrupted, the state is not applied.
     */
    private void setGetPhotoResultState(int state) {
        try {
            // The download thread in updatePhotoWebView does not take this permit, so this call
            // never waits for downloads. The grid adapter is built over bmArray, which the thread
            // fills on the UI thread, notifying the grid for each photo.
            mSp.acquire();
            this.mPhotoResultState = state;

            switch (state) {
            case PIC_REQUEST_STATE_GET_PHOTO:
                //-- gridView
                if (gridView != null) {
                    gridView.setVisibility(View.INVISIBLE);
                }
                //-- btn 
                if (mBtnPhoto != null) {
                    mBtnPhoto.setVisibility(View.VISIBLE);
                }
                //-- label
                if (mLabelNoConnection != null) {
                    mLabelNoConnection.setVisibility(View.INVISIBLE);
                }
                if (mLabelNotAvailable != null) {
                    mLabelNotAvailable.setVisibility(View.INVISIBLE);
                }
                break;

            case PIC_REQUEST_STATE_SHOW_PHOTO:
                //-- gridView
                if (gridView != null) {
                    gridView.setVisibility(View.VISIBLE);
                }
                //-- btn 
                if (mBtnPhoto != null) {
                    mBtnPhoto.setVisibility(View.INVISIBLE);
                }
                //-- label
                if (mLabelNoConnection != null) {
                    mLabelNoConnection.setVisibility(View.INVISIBLE);
                }
                if (mLabelNotAvailable != null) {
                    mLabelNotAvailable.setVisibility(View.INVISIBLE);
                }

                // A new adapter over the current bmArray is installed each time this state is
                // applied, and the grid is scrolled back to its top.
                gridView.setAdapter(new MyGridViewAdapter(activity, bmArray));
                gridView.scrollTo(0, 0);
                break;

            case PIC_REQUEST_STATE_REQUEST_FAIL:
                //-- gridView
                if (gridView != null) {
                    gridView.setVisibility(View.INVISIBLE);
                }
                //-- btn 
                if (mBtnPhoto != null) {
                    mBtnPhoto.setVisibility(View.INVISIBLE);
                }
                //-- label
                if (mLabelNoConnection != null) {
                    mLabelNoConnection.setVisibility(View.VISIBLE);
                }
                if (mLabelNotAvailable != null) {
                    mLabelNotAvailable.setVisibility(View.INVISIBLE);
                }
                break;

            case PIC_REQUEST_STATE_PHOTO_NOT_AVILABLE:
                //-- gridView
                if (gridView != null) {
                    gridView.setVisibility(View.INVISIBLE);
                }
                //-- btn 
                if (mBtnPhoto != null) {
                    mBtnPhoto.setVisibility(View.INVISIBLE);
                }
                //-- label
                if (mLabelNoConnection != null) {
                    mLabelNoConnection.setVisibility(View.INVISIBLE);
                }
                if (mLabelNotAvailable != null) {
                    mLabelNotAvailable.setVisibility(View.VISIBLE);
                }
                break;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mSp.release();
        }
    }

    /**
     * True when the engine reports any return-direction stations for the route.
     */
    private boolean hasReturnRoute(int RouteID, int CategoryID) {
        int hBus = BusNtvEngineManager.getBus();
        int ui_value = BusNtvEngine.GetRStationCount(hBus, RouteID, CategoryID);
        Log.d("GeoBot", "routeID=" + mRouteID + " count=" + ui_value);
        return (ui_value > 0);
    }

    /**
     * Missing labels are skipped.
     */
    private void setPhotoCountLabel(int count) {
        TextView textIndexCount = (TextView)view.findViewById(R.id.photos_index_count);
        if (textIndexCount != null) {
            textIndexCount.setText(Integer.toString(count));
        }
    }

    /**
     * Resets the count and creates a new bmArray before starting the thread. Bitmaps from an
     * earlier run are therefore not shown again, and the adapter built afterwards sees only this
     * run's bitmaps.
     */
    private void updatePhotoWebView() {
        setPhotoCountLabel(0);

        bmArray = new ArrayList<Bitmap>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Numbers each processed link from 1. The count label therefore shows how many
                // links were handled, including ones whose image failed to decode.
                int imgID = 1;
                try {
                    for (final String s : mPhotoUrls) {
                        if (s != null && s.length() > 0) {
                            URL photoUrl = new URL(s);
                            URLConnection conn = photoUrl.openConnection();

                            // When the active network is a connected mobile network and a default
                            // proxy host exists, the JVM-wide HTTP proxy properties are set, along
                            // with an empty Proxy-Authorization header. These settings affect all
                            // later HTTP connections in the process.
                            ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetInfo != null) {
                                // on mobile data, route through the carrier proxy if one is set
                                if (activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    String proxyHost = Proxy.getDefaultHost();
                                    if (proxyHost != null && proxyHost.length() > 0) {
                                        System.getProperties().put("proxySet","true");
                                        System.getProperties().put("http.proxyHost", proxyHost);
                                        System.getProperties().put("http.proxyPort", Integer.toString(Proxy.getDefaultPort()));
                                        conn.setRequestProperty("Proxy-Authorization",""); 
                                    }
                                }
                            }
                            // The stream is closed in finally. BitmapFactory.decodeStream returns
                            // null for data it cannot decode, and such an image is skipped on the
                            // UI thread.
                            InputStream photoStream = conn.getInputStream();
                            Bitmap bm;
                            try {
                                bm = BitmapFactory.decodeStream(photoStream);
                            } finally {
                                photoStream.close();
                            }
                            final int photoCount = imgID;
                            final Bitmap photo = bm;
                            // The bitmap and number are copied into final locals so that the
                            // posted Runnable sees this iteration's values.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Added on the UI thread, where the grid reads bmArray.
                                    if (photo != null) {
                                        bmArray.add(photo);
                                        if (gridView != null && gridView.getAdapter() != null) {
                                            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                                        }
                                    }
                                    setPhotoCountLabel(photoCount);
                                }
                            });
                            // Only links that are non-empty reach this step, so empty entries are
                            // not counted.
                            imgID++;
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the whole loop. Photos already posted stay in the grid,
                    // and later links are not tried.
                    Log.e("UIRouteInfo", "Read Bus Stop Photo fail");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts a new photo request with an empty link list. The download thread it starts finds no
     * links, so this mainly resets bmArray and the count to 0.
     */
    private void resetPhotWebView() {
        if (mPhotoUrls != null) {
            mPhotoUrls.clear();
        }
        mPhotoUrls = new ArrayList<String>();
        updatePhotoWebView();
    }

    /**
     * Flips the direction only when the engine reports a return pass, then reloads the stations
     * for the new direction. The timetable and the fare defaults are refreshed even when the
     * direction did not change.
     */
    View.OnClickListener onBtnSwitchStoplistOrder = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            boolean b_value;
            int i_value;

            if (mRouteID != 0) {
                int hBus = BusNtvEngineManager.getBus();
                b_value = BusNtvEngine.HaveReturnPass(hBus, mRouteID, mCategoryID);

                if (b_value)
                {
                    if (mStoplistReturnSort) {
                        i_value = BusNtvEngine.GetFStationCount(hBus, mRouteID, mCategoryID, 0);
                        mStoplistReturnSort = false;
                    } else {
                        i_value = BusNtvEngine.GetRStationCount(hBus, mRouteID, mCategoryID);
                        mStoplistReturnSort = true;
                    }

                    mStationArray = new StationArray[i_value];

                    mStationArraySize = i_value;
                    mStationArray = BusNtvEngine.ReadStationData(hBus, i_value);
                    refreshStoplist(i_value, mStationArray);
                }
            }
            // The timetable is rebuilt because its start sort depends on mStoplistReturnSort when
            // there are two or fewer schedule start sorts.
            try {
                refreshScheduale();
            } catch (StackOverflowError er) {
                er.printStackTrace();
            }

            // Resets the fare selection defaults to the new direction's ends and clears both
            // chosen stations and the price.
            resetFareValueStations();
        }
    };

    //-- start station event
    protected View.OnClickListener onBtnSelectStartStation = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // For category 1102 the MRT selection screen is opened, and mEndStationSort is passed
            // as the station to exclude; for that category OnUpdateStation stores a station ID
            // there. Every other category uses the fare selection screen.
            mStationSelectMode = 0;
            if (mCategoryID == 1102) {
                UIMRTSelectStop control = (UIMRTSelectStop)SceneManager.getController(R.layout.info_mrt_select_stop);
                control.setStationSelectListener(didStationSelecte);
                control.setExceptionStationID(mEndStationSort);
                SceneManager.setUIView(R.layout.info_mrt_select_stop);
            }
            else {
                UIFareSelectStop control = (UIFareSelectStop)SceneManager.getController(R.layout.info_fare_select_stop);
                control.setTitleLabel(activity.getResources().getString(R.string.departure_stop_title));
                // The default start is the first stop of the shown direction, which is the last
                // array entry when the list is reversed.
                if (mStoplistReturnSort)
                    control.setStartStationSortIndex(mStationArray[mStationArraySize - 1].StationSort);
                else
                    control.setStartStationSortIndex(mStationArray[0].StationSort);
                control.setStationArray(mStationArraySize, mStationArray);
                control.setStoplistReturnSort(mStoplistReturnSort);
                control.setSelecteReturnTraip(false);
                control.setStationSelectListener(didStationSelecte);

                SceneManager.setUIView(R.layout.info_fare_select_stop);
            }
        }
    };

    //-- end station event
    protected View.OnClickListener onBtnSelectEndStation = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Mirrors the start-station listener with mode 1. The MRT screen excludes the chosen
            // start, and the fare screen defaults to the shown direction's last stop.
            mStationSelectMode = 1;
            if (mCategoryID == 1102) {
                UIMRTSelectStop control = (UIMRTSelectStop)SceneManager.getController(R.layout.info_mrt_select_stop);
                control.setStationSelectListener(didStationSelecte);
                control.setExceptionStationID(mStartStationSort);
                SceneManager.setUIView(R.layout.info_mrt_select_stop);
            }
            else {
                UIFareSelectStop control = (UIFareSelectStop)SceneManager.getController(R.layout.info_fare_select_stop);
                control.setTitleLabel(activity.getResources().getString(R.string.arrive_stop_title));
                if (mStoplistReturnSort)
                    control.setEndStationSortIndex(mStationArray[0].StationSort);
                else
                    control.setEndStationSortIndex(mStationArray[mStationArraySize - 1].StationSort);
                control.setStationArray(mStationArraySize, mStationArray);
                control.setStoplistReturnSort(mStoplistReturnSort);
                // Unlike the start-station listener, true is passed here.
                control.setSelecteReturnTraip(true);
                control.setStationSelectListener(didStationSelecte);

                SceneManager.setUIView(R.layout.info_fare_select_stop);
            }
        }
    };

    //-- start selecte station event
    protected UIFareSelectStop.StationSelectListener didStationSelecte = new UIFareSelectStop.StationSelectListener() {
        @Override
        public void OnStationSelected(StationArray station) {
            // Updates this screen's button, sort and fare first, then records the station sort on
            // the fare selection controller. returnToPrevious on that controller leaves the
            // selection screen.
            OnUpdateStation(station);
            UIFareSelectStop control = (UIFareSelectStop)SceneManager.getController(R.layout.info_fare_select_stop);

            if (mStationSelectMode == 0)
                control.setStartStationSortIndex(station.StationSort);
            else
                control.setEndStationSortIndex(station.StationSort);

            control.returnToPrevious();
        }
    };

    /*
     * TextSelectorEventListener(Listener)
     * - Top selector, for switch sub-info view.
     */
    protected TextSelector.TextSelectorEventListener selectInfo = new TextSelector.TextSelectorEventListener() {
        @Override
        public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
            // The panel is chosen by matching the text against the first four entries of
            // route_info_list, not by index. Any entry whose text is not one of those four changes
            // only mSelectorIndex.
            mSelectorIndex = index;
            String[] arry = activity.getResources().getStringArray(R.array.route_info_list);

            if (newValue.equals(arry[0])) {
                setActiveGroupId(R.id.content_route_info_stoplist);
            } else if (newValue.equals(arry[1])) {
                setActiveGroupId(R.id.content_route_info_timetable);
            } else if (newValue.equals(arry[2])) {
                setActiveGroupId(R.id.content_route_info_fare);
            } else if (newValue.equals(arry[3])) {
                setActiveGroupId(R.id.content_route_info_photo);
            }
        }

        @Override
        public void onTextLeftClick() { /* SKIP */}

        @Override
        public void onTextRightClick() { /* SKIP */}
    };

    protected TextSelector.TextSelectorEventListener selectSScheduleSort = new TextSelector.TextSelectorEventListener() {
        @Override
        public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
            if (mSSchedualeSortStations != null) {
                int hBus = BusNtvEngineManager.getBus();

                // Converts the selected station name back to its start sort through the map built
                // in refreshScheduale, then reloads the timetable for that start.
                int sort = mSSchedualeSortStations.get(newValue.toString());
                int rstimeCount = BusNtvEngine.GetRSTimeSchedule(hBus, mRouteID, (short)sort, mCategoryID);
                Log.d("GeoBot", "GetRSTimeSchedule="+rstimeCount);

                // Uses the same 500-row cap as refreshScheduale.
                if (rstimeCount > 500)
                    rstimeCount = 500;

                TimeTable[] TT = BusNtvEngine.ReadRSTimeScheduleData(hBus, rstimeCount);

                try {
                    refreshTimetable(rstimeCount, TT);
                } catch (StackOverflowError err) {
                    err.printStackTrace();
                }
            }
        }

        @Override
        public void onTextLeftClick() { /* SKIP */}

        @Override
        public void onTextRightClick() { /* SKIP */}
    };

    /*
     * ListBox Event - selected
     */
    protected AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // The item's tag holds the POIID set in refreshStoplist. It is used both for the
            // stop-photo screen and for the map location.
            final ListItem item = (ListItem)arg0.getItemAtPosition(position);

            final UIStopInfoPhoto control = (UIStopInfoPhoto)SceneManager.getController(R.layout.info_stop_info_photo);
            control.setPOIID(item.getTag());

            int hBus = BusNtvEngineManager.getBus();

            final Coordinate location = BusNtvEngine.GetPOILocation(hBus, item.getTag(), 0);

            final MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
            mapDlg.clearCache();

            // The integer coordinates are divided by 1,000,000; for example, 121500000 becomes
            // 121.5.
            mapDlg.setPosition(location.Lon / ((float) 1E6), location.Lat / ((float) 1E6));
            //-- right soft-key
            mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.back));
            mapDlg.mBtnRSK.setIconNormal(R.drawable.button_back_off);
            mapDlg.mBtnRSK.setIconHighlite(R.drawable.button_back_on);
            mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting useCache before going back makes onEnter keep the current lists and
                    // panel instead of reloading.
                    useCache = true;
                    mapDlg.returnToPrevious();
                }
            });

            final String poiTitle = item.getText();
            mapDlg.setTitle(poiTitle);  //-- Title
            mapDlg.setPositionText(poiTitle);
            mapDlg.setDrawNowLocr(false);

            // Only categories 1101 and 1103 get the left soft-key, which opens the stop-photo
            // screen at this stop's location.
            if (mCategoryID == 1101
                    || mCategoryID == 1103) {
                //-- left soft-key
                mapDlg.mBtnLSK.setVisibility(View.VISIBLE);
                mapDlg.mBtnLSK.setLabelString(activity.getString(R.string.stop_photo));
                mapDlg.mBtnLSK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        control.setLocInfo(true,
                                location.Lon/((float)1E6),
                                location.Lat/((float)1E6));
                        SceneManager.setUIView(R.layout.info_stop_info_photo);
                    }
                });
            } else {
                //-- left soft-key
                mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
            }

            SceneManager.setUIView(R.layout.navi_map_dialog);
        }
    };

    //-- Get Photo event
    protected View.OnClickListener onBtnGetPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The link list and bitmaps are reset before the request starts, so links from an
            // earlier request are not downloaded again.
            resetPhotWebView();
            retrieveWebPhotos(0);
        }
    };

    /**
     * URL-encodes a string as UTF-8, keeping ':' and '/' unescaped.
     * 
     * @param unencodeStr
     * @return encoded String
     */
    public static String GetUrlEncodeString(String unencodeStr) {
        try {
            unencodeStr = URLEncoder.encode(unencodeStr, "UTF-8");
            unencodeStr = unencodeStr.replaceAll("%3A", ":");
            unencodeStr = unencodeStr.replaceAll("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            Log.v(TAG, "encode string fail");
            e.printStackTrace();
        }
        return unencodeStr;
    }

    //-- Back key triggers the back soft-key.
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

        boolean bHandledKey;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            //-- force return to previous
        	boolean isDisableSKL = mBtnBack.isShown() && !mBtnBack.isDisabled();
        	if (isDisableSKL) {
        		View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
        		if (ClickListener != null) {
        			ClickListener.onClick(mBtnBack);
        		}
        	}
            // The back key is reported as handled even when the button was hidden or disabled, so
            // it never reaches the superclass.
            bHandledKey = true;
            break;
        default:
            bHandledKey = super.onKeyPressed(keyCode, event);
            break;
        }
        return bHandledKey;
    }

    /** 
     * Grid adapter showing the downloaded route photos.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        /**
         * Holds the same list object as the outer bmArray at the time the adapter was built.
         * Bitmaps added later show up after notifyDataSetChanged.
         */
        private Context mContext;
        private ArrayList<Bitmap> bmArray;
        
        public MyGridViewAdapter(Context context, ArrayList<Bitmap> bmArray) {
            super();
            this.mContext = context;
            this.bmArray = bmArray;
        }
        
        @Override
        public boolean isEnabled(int position) {
            // Every cell reports itself disabled, so photos cannot be selected or clicked.
            return false;
        }
        
        @Override
        public int getCount() {
            return bmArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the bitmap.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells get a fixed size from dimension resources; recycled cells keep their size
            // and only get the new bitmap.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                
                int width = NaviKing.getInstance().getResources().getDimensionPixelSize(R.dimen.route_photo_size_width);
                int height = NaviKing.getInstance().getResources().getDimensionPixelSize(R.dimen.route_photo_size_height);
                imageView.setLayoutParams(new GridView.LayoutParams(width, height));
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageBitmap(bmArray.get(position));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            return imageView;
        }

    }
}
