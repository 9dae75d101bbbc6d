/*
 * Runs the in-navigation menu screen. init wires the home, back and stop header buttons and fills
 * the grid list, and onEnter then reads NaviManager's shared g_ status fields to set enabled
 * states, the stop label and visibility, and rebinds the grid. Grid handlers do one of three
 * things: switch scenes through SceneManager, start guidance to the home entry stored in the
 * favourites database, or record the current position as a favourite through the keyboard input
 * scene. The stop button opens a confirm dialog whose positive button runs OnCancelNavi to end GPS
 * or simulator guidance. Back is routed to the on-screen back button, and with debug open the
 * volume keys call simulator-speed test hooks.
 */
package com.tortafen.ui.navi;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.tortafen.Device1License;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.model.POIData;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniAgentTest;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.CMSHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.MenuAdapter;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

/**
 * The view and activity used throughout are not declared here and come from UIControl; init reads
 * view, so the layout must be inflated before init runs.
 */
public class NaviMenu extends UIControl {

    /**
     * Assigned in init from NaviKing.naviManager. onEnter, the stop dialog, onClickRecord and
     * OnCancelNavi all read its g_ fields, so init must run before any of them.
     */
    private NaviManager naviMgr;
    /**
     * Handed to MenuAdapter as is, so the order of entries is the order of grid cells.
     */
    ArrayList<CompositeButtonData> namesList = new ArrayList<CompositeButtonData>();

    GridView mGridView;
    CompositeButtonData mBtnQurey;
    CompositeButtonData mBtnGoHome;
    CompositeButtonData mBtnRouteList;
    CompositeButtonData mBtnLocRecord;
    CompositeButtonData mBtnAlongSight;
    CompositeButtonData mBtnGPSstatus;
    CompositeButtonData mBtnVolumeSetting;
    CompositeButtonData mBtnCMS;
    CompositeButtonData mBtnSettingData;
    CompositeButtonData mBtnVR;
    CompositeButtonData mBtnBackFunctionData;
    /**
     * Kept as a field because onEnter changes its label and visibility each time the menu is
     * entered.
     */
    CompositeButton btnStop;
    /**
     * Non-null only while the stop confirmation dialog is showing; both dialog buttons set it back
     * to null.
     */
    private UIMessage mMsgDialog;

    protected void init() {
        naviMgr = NaviKing.naviManager;
        // This button's listener is also what onKeyPressed invokes for the hardware back key, so
        // changing it changes both paths.
        CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back_navi);

        CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        btnStop = (CompositeButton) view.findViewById(R.id.menu_btn_stop);

        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.home);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.navi_main_dialog);
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays empty in any guide mode other than GPS_MEASURE or SIMULATOR, so the dialog
                // would show no body text.
                String msgText = "";
                if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE) {
                    msgText = activity.getString(R.string.navi_disable_gps_confirm);
                } else if (naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
                    msgText = activity.getString(R.string.navi_cancel_simulation);
                }
                // The dialog is built only when none is open, and both buttons clear the field, so
                // repeated taps on stop cannot stack dialogs. The body text is fixed when the
                // dialog is built: GPS_MEASURE picks the GPS-navigation text and SIMULATOR the
                // simulation text.
                if (mMsgDialog == null) {
                    mMsgDialog = new UIMessage(activity);
                    mMsgDialog.setMessageTitle(activity.getString(R.string.app_name));
                    mMsgDialog.setMessageBody(msgText);
                    mMsgDialog.setPositiveButtonListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Guidance is cancelled before the dialog is dismissed. OnCancelNavi
                            // may switch scenes, and the null check still guards a dialog that was
                            // already cleared.
                            OnCancelNavi();
                            if (mMsgDialog != null) {
                                mMsgDialog.dismiss();
                                mMsgDialog = null;
                            }
                        }
                    });
                    mMsgDialog.setNegativeButtonListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mMsgDialog != null) {
                                mMsgDialog.dismiss();
                                mMsgDialog = null;
                            }
                        }
                    });
                    mMsgDialog.show();
                }
            }
        });


        // Buttons that onEnter never disables pass -1 in the third drawable slot. Only the three
        // it toggles (record, along-route, route list) get a _disable drawable.
        mBtnQurey = new CompositeButtonData("查    詢", R.drawable.icon_middle_search_off,
                R.drawable.icon_middle_search_off, -1, false, new View.OnClickListener() {
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.info_main);
            }
        });

        mBtnGoHome = new CompositeButtonData("回    家", R.drawable.icon_middle_home_off,
                R.drawable.icon_middle_home_off, -1, false, onClickGoHome);

        mBtnLocRecord = new CompositeButtonData("記錄現地", R.drawable.icon_middle_addfavorite_off,
                R.drawable.icon_middle_addfavorite_off,
                R.drawable.icon_middle_addfavorite_disable, false, onClickRecord);

        mBtnAlongSight = new CompositeButtonData("沿途景點", R.drawable.icon_middle_alongroute_off,
                R.drawable.icon_middle_alongroute_off,
                R.drawable.icon_middle_alongroute_disable, false, onClickAlongSight);

        mBtnRouteList = new CompositeButtonData("路徑清單", R.drawable.icon_middle_route_off,
                R.drawable.icon_middle_route_off,
                R.drawable.icon_middle_route_disable, false, onClickRouteList);

        mBtnVolumeSetting = new CompositeButtonData("音量控制", R.drawable.icon_middle_volume_off,
                R.drawable.icon_middle_volume_off, -1, false, new View.OnClickListener() {
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.volume_settting);
            }
        });

        mBtnCMS = new CompositeButtonData("沿途事件", R.drawable.icon_middle_tmc_off,
                R.drawable.icon_middle_tmc_off, -1, false, new View.OnClickListener() {
            public void onClick(View v) {

                boolean bInNavi = false;
                // A null path manager or an empty routing path counts as not navigating. Event
                // group ACTIVE_GROUP_IN_NAVI is used while a route exists, and
                // ACTIVE_GROUP_FREE_NAVI otherwise.
                if (NaviKing.pathManager != null &&
                        NaviKing.pathManager.getRoutingPath().size() > 0) {
                    bInNavi = true;
                }

                // The active group is set on the list controller before loadCMSListEvent is
                // called. This handler itself does not switch scenes.
                UICMSList ctrl = (UICMSList) SceneManager.getController(R.layout.navi_cms_list);
                if (bInNavi) {
                    ctrl.setActiveGroupId(UICMSList.ACTIVE_GROUP_IN_NAVI);
                } else {
                    ctrl.setActiveGroupId(UICMSList.ACTIVE_GROUP_FREE_NAVI);
                }
                CMSHelper.loadCMSListEvent();
            }
        });

        mBtnGPSstatus = new CompositeButtonData("GPS狀態", R.drawable.icon_middle_gps_off,
                R.drawable.icon_middle_gps_off, -1, false, new View.OnClickListener() {
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.navi_gpsstatus_dialog);
            }
        });

        mBtnVR = new CompositeButtonData("聲控", R.drawable.icon_middle_vr_off,
                R.drawable.icon_middle_vr_off, -1, false, new View.OnClickListener() {
            public void onClick(View v) {
                VRUtils.CheckVREntrance(activity, 1);
            }
        });

        // The settings button exists only on PND devices. Elsewhere mBtnSettingData stays null and
        // the list skips it.
        if (DeviceHelper.IsPNDDevice(activity)) {
            mBtnSettingData = new CompositeButtonData("設    定", R.drawable.icon_middle_settings_off,
                    R.drawable.icon_middle_settings_off, -1, false, new View.OnClickListener() {
                public void onClick(View v) {
                    SceneManager.setUIView(R.layout.setting_main);
                }
            });
        }

        // namesList is a field and outlives a call to init, so clearing it keeps the grid from
        // getting a second copy of every button. The order of the add calls is the order of the
        // grid cells.
        namesList.clear();
        if (namesList.size() == 0) {
            namesList.add(mBtnQurey);
            namesList.add(mBtnGoHome);
            namesList.add(mBtnLocRecord);
            namesList.add(mBtnAlongSight);
            namesList.add(mBtnRouteList);
            namesList.add(mBtnVolumeSetting);
            namesList.add(mBtnGPSstatus);
            namesList.add(mBtnCMS);
            if (mBtnSettingData != null)
                namesList.add(mBtnSettingData);
            if (mBtnVR != null) {
                // mBtnVR is always built above, so this branch always runs. The button is added
                // only when CheckVoiceNavi passes and the device is either not a Samsung version
                // or has Samsung VR opened. For example, a Samsung version with VR closed gets no
                // VR cell even when voice navigation is authorized.
                int mVRstatus = View.GONE;
                if (AuthManager.CheckVoiceNavi(activity)) {
                    mVRstatus = View.VISIBLE;
                } else {
                    mVRstatus = View.GONE;
                }
                if (!DeviceHelper.IsSamsungVersion(activity) ||
                        Device1License.getSamsungVROpen()) {
                    if (mVRstatus == View.VISIBLE)
                        namesList.add(mBtnVR);
                }
            }
        }

        mGridView = (GridView) view.findViewById(R.id.gridview);
        // This adapter is built once here. onEnter builds a fresh one through setGridView so that
        // the disable flags it sets are drawn.
        mGridView.setAdapter(new MenuAdapter(activity, namesList));
    }

    /**
     * Refreshes button states from current routing and guidance state on each entry. Route list
     * and along-route are enabled only when the routing path has at least one entry.
     */
    protected void onEnter() {
        PathManager pathMgr = NaviKing.pathManager;
        if (pathMgr.getRoutingPathSize() > 0) {
            mBtnRouteList.setDisable(false);
            mBtnAlongSight.setDisable(false);
        } else {
            mBtnRouteList.setDisable(true);
            mBtnAlongSight.setDisable(true);
        }

        // Recording is offered only with navi status 0, a paint object, a GPS fix, and a guide
        // mode other than SIMULATOR.
        if ((naviMgr.g_NaviStatus == 0) && (naviMgr.g_pCarNaviPaint != null) &&
                (LocationEngine.getgpsok() != 0)
                && naviMgr.g_GuideMode != NaviManager.SIMULATOR) {
            mBtnLocRecord.setDisable(false);
        } else {
            mBtnLocRecord.setDisable(true);
        }

        // Status 0 in SIMULATOR guide mode gets the stop-simulation label. Every other state gets
        // stop-navigation.
        if (naviMgr.g_NaviStatus == 0 &&
                naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
            btnStop.setLabelString(activity.getResources().getString(R.string.navi_stop_simulate));
        } else {
            btnStop.setLabelString(activity.getResources().getString(R.string.navi_stop_navi));
        }

        // Visibility is changed only on PND devices, and elsewhere the button keeps whatever it
        // had. It shows only outside free navigation and only in guide mode GPS_MEASURE or
        // SIMULATOR.
        if (DeviceHelper.IsPNDDevice(activity)) {
            if (naviMgr.g_bFreeNavi == false) {
                if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE
                        || naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
                    btnStop.setVisibility(View.VISIBLE);
                } else {
                    btnStop.setVisibility(View.INVISIBLE);
                }
            } else { // set freenavi's visibility of btnStop
                btnStop.setVisibility(View.INVISIBLE);
            }
        }
        // Rebinding is the last step so the grid reflects every setDisable call made above.
        setGridView();
    }

    @Override
    protected void onExit() {

    }

    /**
     * needRefresh is called on the dialog controller before the scene switch, so the dialog
     * reloads its route points when shown.
     */
    private View.OnClickListener onClickAlongSight = new View.OnClickListener() {
        public void onClick(View v) {
            RoutePOIDialog ctrl = (RoutePOIDialog) SceneManager.getController(
                    R.layout.navi_route_poi_dialog);
            ctrl.needRefresh();
            SceneManager.setUIView(R.layout.navi_route_poi_dialog);
        }
    };

    private View.OnClickListener onClickRouteList = new View.OnClickListener() {
        public void onClick(View v) {
            SceneManager.setUIView(R.layout.navi_routing_path_dialog);
        }
    };

    /**
     * Reads the home entry from the favourites database. If the cursor has a first row, its _id
     * loads the POIData and guidance is prepared to that point; a null POIData does nothing. An
     * empty cursor shows the home-not-set dialog instead.
     */
    private View.OnClickListener onClickGoHome = new View.OnClickListener() {
        public void onClick(View v) {
            // Retrieve home position
            FavListDBAdapter mAdapter = new FavListDBAdapter(activity);
            Cursor cursor = mAdapter.open().getHome();
            activity.startManagingCursor(cursor);

            if (cursor.moveToFirst()) {
                long rowIndex = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                POIData poiData = mAdapter.getPOIData(rowIndex);
                if (poiData != null) {
                    NaviKing.naviManager.GoNaviPrepare(poiData.lat, poiData.lon, poiData.poiName,
                            poiData.road_id);
                }
            } else {
                SceneManager.setUIView(R.layout.navi_home_not_set_dialog);
            }

            // The adapter, cursor management and cursor are released on both branches, after the
            // home data has been read.
            mAdapter.close();
            activity.stopManagingCursor(cursor);
            cursor.close();
        }
    };

    /**
     * Records the current position as a favourite. It gathers road name, region and GPS
     * coordinates into a POIData, then opens the keyboard scene so the user can name it; the entry
     * is saved only when input is confirmed.
     */
    private View.OnClickListener onClickRecord = new View.OnClickListener() {
        public void onClick(View v) {
            // In SIMULATOR guide mode no GPS fix is required, but status 0 and a paint object
            // always are.
            if (naviMgr.g_NaviStatus == 0 && naviMgr.g_pCarNaviPaint != null &&
                    (naviMgr.g_GuideMode == NaviManager.SIMULATOR ||
                            (LocationEngine.getgpsok() != 0))) {
                GPSDATA gpsData = LocationEngine.getGPSDATA();
                // A reading with x or y equal to zero is treated as no position, and the tap does
                // nothing with no message.
                if (gpsData.x != 0 && gpsData.y != 0) {
                    final POIData poidata = new POIData();

                    poidata.basicOption = 9;
                    // The current road name is both the location and the default name shown in the
                    // keyboard. Commas in the region become slashes, so "A,B" is stored as "A/B".
                    poidata.location = naviMgr.g_pCarNaviPaint.m_strNowRoad;
                    poidata.poiName = naviMgr.g_pCarNaviPaint.m_strNowRoad;
                    if (naviMgr.g_pCarNaviPaint.m_strNowRegion != null) {
                        poidata.region = naviMgr.g_pCarNaviPaint.m_strNowRegion.replace(',', '/');
                    }
                    poidata.lon = gpsData.x;
                    poidata.lat = gpsData.y;

                    UIKeyboardInput control = (UIKeyboardInput) SceneManager
                            .getController(R.layout.keyboard_input);
                    control.setTitleString(activity.getString(R.string.info_fav_input_title));
                    control.setText(poidata.poiName);
                    control.setInputType(1);
                    control.setInputCondition(1, 0);
                    control.setSupportedInputs(14);
                    control.setSaveKeyboardInputMode(false);
                    control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ZHUYIN);
                    control.EnableConfirmToPrevious(false);
                    // The listener captures the final poidata, and confirming overwrites only its
                    // poiName. Empty input returns early, so nothing is saved and no dialog
                    // appears.
                    control
                            .setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
                                public void OnInputDone(CharSequence input) {
                                    if (input.length() == 0) {
                                        return;
                                    }

                                    poidata.poiName = input.toString();
                                    FavListDBAdapter FavAdapter = new FavListDBAdapter(
                                            activity);
                                    FavAdapter.open().insertEntry(poidata, true, true);
                                    FavAdapter.close();

                                    // The done dialog's close button returns to the main navi
                                    // dialog before dismissing.
                                    final UIMessage msgDialog = new UIMessage(activity,
                                            UIMessage.DIALOG_CLOSE);
                                    msgDialog.setMessageTitle(activity.getString(R.string.share_add_favorite));
                                    msgDialog.setMessageBody(activity.getString(R.string.info_add_favo_done));
                                    msgDialog.setNegativeButtonListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            SceneManager.setUIView(R.layout.navi_main_dialog);
                                            msgDialog.dismiss();
                                        }
                                    });
                                    msgDialog.show();
                                }
                            });

                    // The scene switch comes after the keyboard is configured and its listener
                    // set, so the keyboard opens with the prefilled road name.
                    SceneManager.setUIView(R.layout.keyboard_input);
                }
            }
        }
    };

    /**
     * The status is set to 1 before anything else. Guide mode is still read here, and it is reset
     * to NO_GUIDE only inside each branch, so the mode tests must come before setGuideMode. In any
     * other guide mode, only the status changes.
     */
    private void OnCancelNavi() {
        naviMgr.setNaviStatus(1);
        // GPS branch: stops the navi thread, stops routing, ends always-on, clears the guide mode
        // and returns to the main navi dialog.
        if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE) {
            NaviEngine.ShilftNaviThread((byte) 0);
            naviMgr.StopRouting(true);
            NaviKing.endAlwaysOn();
            naviMgr.setGuideMode(NaviManager.NO_GUIDE);
            SceneManager.setUIView(R.layout.navi_main_dialog);
        } else if (naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
            // Only g_NaviType 1 stops the navi thread and simulator engine. Other types still stop
            // the CCTV service, end always-on and reset the guide mode.
            if (naviMgr.g_NaviType == 1) {
                NaviEngine.ShilftNaviThread((byte) 0);
                // Setting g_EmulatorMode to EMULATOR_STOP before stopping means a second cancel
                // skips stopSimulat and ClearMajorFlag.
                if (naviMgr.g_EmulatorMode != NaviManager.EMULATOR_STOP) {
                    naviMgr.g_EmulatorMode = NaviManager.EMULATOR_STOP;
                    NaviEngine.stopSimulat();
                    NaviPaint.ClearMajorFlag("NaviMenu");
                }
            }
            naviMgr.StopCCTVService();
            NaviKing.endAlwaysOn();

            naviMgr.setGuideMode(NaviManager.NO_GUIDE);

            if (naviMgr.g_pCarNaviPaint != null) {
                // Clearing the paint reference makes later onEnter and onClickRecord checks fail,
                // so recording stays disabled until a new paint object is set.
                naviMgr.g_pCarNaviPaint = null;
            }

            // returnToPrevious runs first, then the routing path dialog is shown as the final
            // scene.
            returnToPrevious();
            SceneManager.setUIView(R.layout.navi_routing_path_dialog);
        }
    }

    /**
     * Builds a new MenuAdapter over the same namesList rather than notifying the old one.
     */
    private void setGridView() {

        mGridView.setAdapter(new MenuAdapter(activity, namesList));
    }

    /**
     * Returns true only when this menu handles the key. Back with no button or listener, and
     * volume keys with debug closed, fall through to UIControl.
     */
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Simulate click event of btn-back-navi
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back_navi);
            if (btnBack != null) {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null) {
                    ClickListener.onClick(btnBack);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (DebugHelper.checkOpen()) {
                NaviJniAgentTest.Test_AddSimulatorSpeed();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (DebugHelper.checkOpen()) {
                NaviJniAgentTest.Test_AddSimulatorSpeed(5);
                return true;
            }
        }

        return super.onKeyPressed(keyCode, event);
    }

    @Override
    protected void loadSubViews() {

    }

    @Override
    protected void unloadSubViews() {

    }

}
