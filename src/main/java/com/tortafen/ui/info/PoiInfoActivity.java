/*
 * Base screen for a place picked on the map or found as a POI, with actions for favorites, map
 * view, simulated navigation, sharing, error reports and comments. onMapPicked fills the fields
 * ndbResult, poiResult, wgs84Position, targetName and dataDisplayType. Later actions read those
 * fields, partly through isNdbData, isWgs84Data and isPositionData. Favorites go through
 * dataManager and FavoriteHelper. prepareRoute either deletes the favorite found by
 * isFavoriteStored or adds one: by a name dialog for non-premium users, or by a tag screen whose
 * result comes back to onActivityResult under request code 6516. The more menu sends the remaining
 * actions by item index.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.tortafen.api.caller.ApiLauncher;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.error.ApiException;
import com.tortafen.api.error.ParameterException;
import com.tortafen.api.error.ResponseException;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.navi.UISetSimulate;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.LocationPrefs;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.PoiListItem;

import kr.co.evvovo.engine.struct.MAP_PICK_INFO;

public abstract class PoiInfoActivity extends BasePoiInfoActivity {
    protected static final String TAG = "PoiInfoActivity";

    protected MAP_PICK_INFO pickInfo;
    protected PoiListItem poiHelper;
    /**
     * Id of the favorite that matches the shown place, set by isFavoriteStored and by the add
     * paths; -1 means none.
     */
    long favoriteId = -1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Both ids open the more menu; 2097152 picks the item array that has the extra gotofun
        // entry. Every item is reported as handled.
        switch (item.getItemId()) {
            case 32:
                showMoreMenu(32);
                break;
            case 2097152:
                showMoreMenu(2097152);
                break;
        }

        return true;
    }

    public void onMapPicked(MAP_PICK_INFO info) {
        clearPick();
        if (info != null) {

            // Type 0 is a POI pick, looked up by index and expanded into details. Types 1 and 2
            // are position picks, converted from map x/y to WGS84 and named from the pick. Any
            // other type leaves the fields as they were but still updates the shown name.
            switch (info.info_type) {
                case 0:
                    wgs84Position = null;
                    dataDisplayType = 0;
                    ndbResult = PoiSearch.findPoiByIndex(info.poi_idx);
                    poiResult = PoiSearch.buildDetail(ndbResult);
                    poiHelper.bindPickedPoi(this, info, poiResult);
                    break;
                case 1:
                case 2:
                    poiResult = null;
                    ndbResult = null;
                    wgs84Position = EvvovoApi.PROJ_MaptoWGS84(info.map_x, info.map_y);
                    targetName = info.name;
                    dataDisplayType = 1;
                    poiHelper.bindPoi(info);
                    break;
                default:
                    break;
            }

            showPickedName(info);
        }
    }

    public void showPickedName(MAP_PICK_INFO info) {

        // The POI detail name wins when it is non-empty; otherwise the pick's own name is shown.
        if (poiResult != null && poiResult.name.length() > 0) {
            dataManager.setName(poiResult.name);
        } else {
            dataManager.setName(info.name);
        }

        updateFavoriteButton(favoriteButton);
    }

    @Override
    protected boolean isFavoriteStored() {

        // Reset first so that a failed lookup leaves no id or tag from an earlier place.
        favoriteId = -1;
        dataManager.setTag("");

        int type = dataManager.getFavoriteTypeByResult(isNdbData(), isPositionData(), isPoiData(), poiResult, ndbResult,
                wgs84Position, name);

        if (DebugLog.isDebugEnabled()) {
            if (type == 0) {
                AppUtils.showToast(PoiInfoActivity.this, getResources().getString(R.string.get_fav_type_error));
            }
        }

        // Type 1 uses the POI's ubcode when it has exactly six characters, and otherwise its name
        // and address. Type 2 converts the POI's map x/y to WGS84, type 3 uses the raw name, and
        // type 4 uses the picked WGS84 position. Any other type leaves favoriteId at -1, so the
        // method returns false.
        switch (type) {
            case 1:
                if (poiResult.poiBody != null && poiResult.poiBody.ubcode.length() == 6) {
                    favoriteId = FavoriteHelper.getInstance(this).addFavoriteById(poiResult.poiBody.ubcode);
                } else {
                    favoriteId = FavoriteHelper.getInstance(this).addFavoriteByName(getFavoriteName(), poiResult.address);
                }
                break;
            case 2:
                GeoPoint wgs84 = EvvovoApi.PROJ_MaptoWGS84(poiResult.result.x, poiResult.result.y);
                favoriteId = FavoriteHelper.getInstance(this).addFavoriteAtPoint(getFavoriteName(), wgs84.getLongitude(), wgs84.getLatitude());
                break;
            case 3:
                favoriteId = FavoriteHelper.getInstance(this).addFavoriteByRaw(getFavoriteName(), name);
                break;
            case 4:
                favoriteId = FavoriteHelper.getInstance(this).addFavoriteAtPoint(getFavoriteName(), wgs84Position.getLongitude(), wgs84Position
                        .getLatitude());
                break;
            default:
                break;
        }

        // Only a positive id sets a tag: the address for type 1, the name for type 3, and an empty
        // tag otherwise.
        if (favoriteId > 0) {
            switch (type) {
                case 0:
                case 2:
                    dataManager.setTag("");
                    break;
                case 1:
                    dataManager.setTag(poiResult.address);
                    break;
                case 3:
                    dataManager.setTag(name);
                    break;
                default:
                    break;
            }
        }
        return (favoriteId > 0);
    }

    void promptFavoriteAdd() {
        // Read now, before the dialog opens, and captured by the callback.
        boolean fromGpsPhoto = isLaunchedFrom(UIInfoGPSPhoto.class);

        FavoriteHelper.showFavoriteNameDialog(this, getFavoriteName(), new Callback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onInput(String name) {
                final int type = dataManager.getFavoriteTypeWithPoi(isNdbData(), isPositionData(), isPoiData(), isWgs84Data(), poiResult, ndbResult,
                        wgs84Position, poiHelper);
                // Inside onInput, name is the dialog's text, while PoiInfoActivity.this.name is
                // the field. The field is filled from the pick's address only when it is still
                // null and both poiHelper and pickInfo exist.
                if (PoiInfoActivity.this.name == null && poiHelper != null && pickInfo != null) {
                    PoiInfoActivity.this.name = poiHelper.resolveAddress(pickInfo);
                }
                favoriteId = dataManager.addFavoriteOfType(PoiInfoActivity.this, name, coupon, wgs84Position, poiResult, type, icon, PoiInfoActivity.this.name,
                        fromGpsPhoto);
                // Here any non-negative id counts as added. The tag, the favorite button, the
                // toast and the upload of local favorites follow.
                if (favoriteId >= 0) {
                    applyFavoriteName(type);
                    updateFavoriteButton(favoriteButton);
                    showFavAddedToast();
                    MemberHelper.uploadLocalFavData(PoiInfoActivity.this, false);
                } else {
                    showFavAddFailToast();
                }
            }
        });
    }

    @Override
    protected void prepareRoute() {
        sendGaEvent(gaCategory, R.string.ga31_action_poi_page_click_add_fav);

        dataManager.getFavoriteType(isNdbData(), isPositionData(), isPoiData(), poiResult, wgs84Position);
        // A true result also means favoriteId holds the stored id. That id is used to fetch,
        // delete and sync the item, and then tags left empty are dropped.
        if (isFavoriteStored()) {
            if (favoriteId > 0) {
                FavoriteItem removed = dataManager.getFavorite(favoriteId);
                dataManager.deleteFavorite(removed);
                dataManager.removeEmptyTags();
                MemberHelper.syncSingleFavDelete(this, removed, dataManager);
            } else {
                showFavRemovedToast();
            }
        } else {
            // Non-premium users name the favorite in a dialog. Others go to the tag screen, whose
            // result comes back to onActivityResult under 6516.
            if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
                promptFavoriteAdd();
            } else {
                int type = dataManager.getFavoriteTypeWithPoi(isNdbData(), isPositionData(), isPoiData(), isWgs84Data(), poiResult, ndbResult,
                        wgs84Position, poiHelper);
                boolean fromGpsPhoto = isLaunchedFrom(UIInfoGPSPhoto.class);
                startActivityForResult(UIInfoFavTagAddNewFav.createIntent(this, null, getTargetInfo(), type, fromGpsPhoto), 6516);
            }
        }
    }

    public void applyFavoriteName(int type) {
        // Type 1 tags with the POI address, type 3 with the name field, and types 2, 4 and 5 with
        // an empty tag. Other types keep the current tag.
        switch (type) {
            case 1:
                setFavName(poiResult.address);
                break;
            case 2:
                setFavName("");
                break;
            case 3:
                setFavName(name);
                break;
            case 4:
            case 5:
                setFavName("");
                break;
            default:
                break;
        }

    }

    void setFavName(String favName) {
        dataManager.setTag(favName);
    }

    protected void showFavAddedToast() {
        Toast.makeText(this, getString(R.string.fav_added_success), Toast.LENGTH_SHORT).show();
    }

    protected void showFavAddFailToast() {
        Toast.makeText(this, getString(R.string.fav_added_fail), Toast.LENGTH_SHORT).show();
    }

    protected void showFavRemovedToast() {
        Toast.makeText(this, getString(R.string.fav_removed_fail), Toast.LENGTH_SHORT).show();
    }

    public void clearPick() {
    }

    protected Intent createMapIntent() {

        Intent intent = null;
        // NDB data opens the map at the POI and passes the shown name only when it is non-empty.
        // WGS84 data opens the map at the position with targetName. When neither applies the
        // result is null, and openMap then does nothing.
        if (isNdbData()) {
            intent = IntentFactory.createNdbIntent(this, UIMap.class, poiResult.result);

            String nameFromAddress = dataManager.getName();

            if (nameFromAddress.length() != 0) {
                intent.putExtra("WGS84TargetName", nameFromAddress);
            }

            IntentHelper.putIconExtra(intent, icon);

        } else if (isWgs84Data()) {

            intent = IntentFactory.createWgs84Intent(PoiInfoActivity.this, UIMap.class, wgs84Position, targetName,
                    0);

            IntentHelper.putIconExtra(intent, icon);
        }

        return intent;
    }

    protected void openMap() {
        Intent intent = createMapIntent();

        if (intent != null)
            startActivity(intent);

    }

    void startSimulation() {
        // The temp route is reset and the navi action is set to simulation even when no target can be built.
        NaviEngine.getTempRoute().clear();
        naviAction = 2;
        TargetPoint data = createSimulateTarget();
        if (data != null) {
            Intent intent = UISetSimulate.createIntent(PoiInfoActivity.this, data);
            startActivity(intent);
        } else {
            if (DebugLog.isDebugEnabled()) {
                Toast.makeText(PoiInfoActivity.this, getString(R.string.ui_name_can_not_simulate_navi), Toast.LENGTH_SHORT).show();
            }
        }
    }

    TargetPoint createSimulateTarget() {
        TargetPoint data;
        // NDB data takes priority. WGS84 and position data both use wgs84Position, named by its
        // display string, and anything else gives null.
        if (isNdbData()) {
            data = new TargetPoint(ndbResult);
        } else if (isWgs84Data() || isPositionData()) {
            data = new TargetPoint(wgs84Position, wgs84Position.toDisplayString());
        } else {
            data = null;
        }
        return data;
    }

    void shareLocation() {
        AppUtils.shareText(this, getShareTitle(), getShareText());
    }

    public abstract String getShareTitle();

    public abstract String getShareText();

    void launchReportActivity() {
        DebugLog.logDebug(TAG, "lauchReportActivity:" + getPoiId());

        // Runs only for a valid POI id. A missing map version is sent as the load-failure string
        // instead.
        if (isValid(getPoiId())) {

            try {
                String curVersion = LocationPrefs.readMapVersion(this);
                curVersion = curVersion == null ? getString(R.string.ui_tv_load_version_fail) : curVersion;
                String appName = getString(getApplicationInfo().labelRes);
                ApiLauncher.launchReport(this, getPoiId(), appName, curVersion);
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (ParameterException e) {
                e.printStackTrace();

                DialogUtils.showNotInstalledDialog(PoiInfoActivity.this, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.openPlayStore(PoiInfoActivity.this, "com.example.localapp");
					}
                	
                });
            } catch (ResponseException e) {
                e.printStackTrace();
                DialogUtils.showVersionNotSupportDialog(PoiInfoActivity.this);
            }

        }

    }

    public abstract String getPoiId();

    void launchCommentActivity() {
        DebugLog.logDebug(TAG, "lauchCommentaActivity:" + getPoiId());

        // Same guard and exception handling as launchReportActivity.
        if (isValid(getPoiId())) {
            try {
                ApiLauncher.launchComment(this, getPoiId());
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (ParameterException e) {
                e.printStackTrace();

                DialogUtils.showNotInstalledDialog(PoiInfoActivity.this, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.openPlayStore(PoiInfoActivity.this, "com.example.localapp");
					}
                	
                });
            } catch (ResponseException e) {
                e.printStackTrace();
                DialogUtils.showVersionNotSupportDialog(PoiInfoActivity.this);
            }

        }

    }

    void showMoreMenu(final int menuId) {

        int menuArrayId = menuId == 2097152 ? R.array.action_menu_info_more_and_gotofun
                : R.array.action_menu_info_more;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.ui_name_function_more);
        // Actions are chosen by item index, so the order of the string array must match these
        // cases; indexes past 4 do nothing. Each item logs an analytics event labelled as coming
        // from this menu.
        dialog.setItems(menuArrayId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0: // 附近查询
                        sendGaEvent(gaCategory,
                                R.string.ga37_action_poi_page_click_around,
                                getString(R.string.ga_label_poi_page_from_more));

                        openAroundQuick();
                        break;

                    case 1: // 分享
                        sendGaEvent(gaCategory,
                                R.string.ga38_action_poi_page_click_share,
                                getString(R.string.ga_label_poi_page_from_more));

                        shareLocation();
                        break;

                    case 2: // 模拟导航
                        sendGaEvent(gaCategory,
                                R.string.ga39_action_poi_page_click_navi,
                                getString(R.string.ga_label_poi_page_from_more));

                        startSimulation();
                        break;

                    case 3: // 错误回报

                        sendGaEvent(gaCategory,
                                R.string.ga310_action_poi_page_click_error_report,
                                getString(R.string.ga_label_poi_page_from_more));

                        // Reports and comments need a network; without one, only the no-network
                        // dialog is shown.
                        if (!DeviceUtils.isNetworkConnected(PoiInfoActivity.this)) {
                            DialogUtils.createNoNetworkDialog(PoiInfoActivity.this).show();
                        } else {
                            launchReportActivity();
                        }

                        break;

                    case 4: // 评论编辑

                        sendGaEvent(gaCategory,
                                R.string.ga311_action_poi_page_click_edit_comments,
                                getString(R.string.ga_label_poi_page_from_more));

                        if (!DeviceUtils.isNetworkConnected(PoiInfoActivity.this)) {
                            DialogUtils.createNoNetworkDialog(PoiInfoActivity.this).show();
                        } else {
                            launchCommentActivity();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the tag screen that carries extras refreshes the favorite button.
        if (resultCode == RESULT_OK && requestCode == 6516) {

            if (data != null) {
                Bundle bun = data.getExtras();
                if (bun != null) {
                    updateFavoriteButton(favoriteButton);
                }
            }

        }
    }

    public abstract FavoriteItem getTargetInfo();
}
