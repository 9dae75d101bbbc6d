/*
 * Screen for choosing a start, an optional mid point and a destination for a simulated route, all
 * kept in NaviEngine's temporary route, and then planning that route. A point button stores a code
 * in the static pointSelectMode and opens UIInfoMain. The chosen point comes back through
 * createIntent as an extra and is kept in targetPoint. In onCreate, applySimulateMode writes that
 * point into the matching slot of the temp route, and restoreSelection then shows every slot on
 * the buttons. Menu item 32768 leads to routeStart and a background routing task. Back clears the
 * temp route.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.utility.LocationService;

import java.util.concurrent.Executors;

public class UISetSimulate extends BaseMapActivity {

    Button startButton;
    Button midButton;
    Button destButton;
    Button addMidButton;
    Button delMidButton;
    Button exchangeButton;

    LinearLayout midLayout;
    RelativeLayout exchangeLayout;

    /**
     * Point from the "bundle_simulator_target_point" extra. It stays null when there are no
     * extras. It fills a temp-route slot and is also where onMapResumed centres the map.
     */
    TargetPoint targetPoint;

    /**
     * Which point the page opened from a button picks: 1 start, 2 destination, 3 mid point. Static,
     * because the picked point comes back in a new instance (createIntent clears the top).
     */
    static int pointSelectMode;

    @Override
    public int getLayoutId() {
        return R.layout.navi_set_simulate;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the returned point must be in the temp route before restoreSelection
        // reads the route for the button labels. Both steps use targetPoint and the views, so they
        // run after super.onCreate.
        applySimulateMode();
        restoreSelection();
        // The same id that onOptionsItemSelected checks before it starts route planning.
        setMenuItemId(32768);
        // Only turns off auto-centring on the location service, and only when an instance exists.
        stopNaviEngine();
    }

    private void stopNaviEngine() {
        // 模擬導航開啟後關閉自動置中
        if (LocationService.getInstance() != null) {
            LocationService.getInstance().disableAutoCenter();
        }
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_set_simulate);
    }

    @Override
    public void readIntentExtras(Bundle extras) {
        super.readIntentExtras(extras);
        // Without extras, targetPoint keeps its current value.
        if (extras == null) return;
        targetPoint = extras.getParcelable("bundle_simulator_target_point");


    }

    @Override
    protected void onInitComplete() {

    }

    @Override
    public void initViews() {
        super.initViews();
        startButton = (Button) findViewById(R.id.btn_set_start);
        midButton = (Button) findViewById(R.id.btn_set_mid);
        destButton = (Button) findViewById(R.id.btn_set_dest);
        addMidButton = (Button) findViewById(R.id.btn_add_mid);
        delMidButton = (Button) findViewById(R.id.btn_del_mid);
        exchangeButton = (Button) findViewById(R.id.btn_exchange);

        midLayout = (LinearLayout) findViewById(R.id.layout_set_mid);
        exchangeLayout = (RelativeLayout) findViewById(R.id.layout_exchange);
    }

    @Override
    public void bindListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointSelectMode = 1;
                startActivity(new Intent(UISetSimulate.this, UIInfoMain.class));
            }

        });

        midButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointSelectMode = 3;
                startActivity(new Intent(UISetSimulate.this, UIInfoMain.class));
            }
        });

        destButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointSelectMode = 2;
                startActivity(new Intent(UISetSimulate.this, UIInfoMain.class));
            }
        });

        addMidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the mid-point row hides the swap control, so start and destination can
                // be exchanged only while no mid row is shown.
                midLayout.setVisibility(View.VISIBLE);
                exchangeLayout.setVisibility(View.INVISIBLE);
            }
        });

        delMidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                midLayout.setVisibility(View.INVISIBLE);
                exchangeLayout.setVisibility(View.VISIBLE);
                // Removing the row also drops the mid point from the temp route and resets its
                // label to the insert prompt.
                NaviEngine.getTempRoute().clearPrevDest();
                midButton.setText(getString(R.string.simulate_press_for_insert_mid_point));
            }
        });

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TargetPoint tmp = null;
                // Swaps start and destination, both on the labels and in the temp route.
                final RouteEndpoints temp = NaviEngine.getTempRoute();
                TargetPoint start = temp.getStart();
                TargetPoint dest = temp.getDest();

                if (dest != null) {
                    startButton.setText(dest.getName());
                } else {
                    startButton.setText("");
                }

                // A missing start counts as the current location, which becomes the new
                // destination under the current-position name. With no fix, or with a latitude or
                // longitude of exactly 0, the destination becomes null and its label is emptied.
                if (start == null) {
                    GeoPoint currentLoc = LocationService.getCurrentGeoPoint(UISetSimulate.this);
                    if (currentLoc == null || currentLoc.getLatitude() == 0 || currentLoc.getLongitude() == 0) {
                        destButton.setText("");
                    } else {
                        tmp = new TargetPoint(currentLoc, getString(R.string.ui_set_simulate_current_pos));
                        destButton.setText(tmp.getName());
                    }
                } else {
                    destButton.setText(start.getName());
                    tmp = start;
                }

                // The new start is the old destination, which may be null. The new destination is
                // the old start or the current location.
                temp.setStart(dest);
                temp.setDest(tmp);
            }
        });




    }

    private void applySimulateMode() {
        // Mode 0, the normal way of opening, changes nothing. Case 3 falls into default, which
        // only breaks. A null targetPoint is passed into the chosen slot as is.
        switch (pointSelectMode) {
            case 1:
                NaviEngine.getTempRoute().setStart(targetPoint);
                break;
            case 2:
                NaviEngine.getTempRoute().setDest(targetPoint);
                break;
            case 3:
                NaviEngine.getTempRoute().setPrevDest(targetPoint);
            default:
                break;
        }
        // The pending pick is used once: the reset stops a later re-creation from applying the
        // same point again.
        pointSelectMode = 0;
    }

    private void restoreSelection() {

        // Labels change only for slots that are set. A mid point also shows the mid row and
        // removes the swap row from the layout (GONE rather than INVISIBLE).
        TargetPoint start = NaviEngine.getTempRoute().getStart();
        if (start != null) {
            startButton.setText(start.getName());
        }

        TargetPoint dest = NaviEngine.getTempRoute().getDest();
        if (dest != null) {
            destButton.setText(dest.getName());
        }

        TargetPoint midDest = NaviEngine.getTempRoute().getPrevDest();
        if (midDest != null) {
            midButton.setText(midDest.getName());
            midLayout.setVisibility(View.VISIBLE);
            exchangeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMapTouchDown() {

    }

    @Override
    public void onMapResumed() {
        if(targetPoint == null) return;

        // Centres the map on the incoming point, converted to WGS84, with its name and road id.
        NaviEngine.MapDisplayHelper.navigateToWgs(targetPoint.toWgs84(),
                targetPoint.getName(),
                targetPoint.getRoadId());
    }

    public static Intent createIntent(Activity host, TargetPoint instance) {
        Intent intent = new Intent(host, UISetSimulate.class);
        // CLEAR_TOP returns to an existing UISetSimulate and finishes the activities above it.
        // This is why pointSelectMode is static.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bundle_simulator_target_point", instance);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 32768) {

            routeStart();
        }
        // Reports every item as handled after the base class has seen it.
        return true;
    }

    private void routeStart() {
        // A missing start is filled from the current location when there is a usable fix (neither
        // coordinate exactly 0). Otherwise the start stays null, and only the destination check
        // below decides whether planning runs.
        if (NaviEngine.getTempRoute().getStart() == null) {
            GeoPoint currentLoc = LocationService.getCurrentGeoPoint(this);
            if (currentLoc != null && currentLoc.getLatitude() != 0 && currentLoc.getLongitude() != 0) {
                TargetPoint target = new TargetPoint(currentLoc, getString(R.string.ui_set_simulate_current_pos));
                NaviEngine.getTempRoute().setStart(target);
            }
        }
        if (NaviEngine.getTempRoute().hasDest()) {
            startRouteTask();
        } else {
            Toast.makeText(this, R.string.not_set_destination, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startRouteTask() {
        BaseRoutingPlanTask task = new BaseRoutingPlanTask(this) {
            @Override
            protected Object doInBackground(Object... params) {
                // The main route is emptied before planning, and the temp route is passed in
                // together with the task itself.
                NaviEngine.getMainRoute().clear();

                RouteEndpoints mPlanList = NaviEngine.getTempRoute();
                NaviEngine.planRoute(UISetSimulate.this, mPlanList, this);

                return null;
            }

            // Tells the base task false for clearing the target and true for rerouting.
            @Override
            protected boolean shouldClearTarget() {
                return false;
            }

            @Override
            protected boolean isRerouting() {
                return true;
            }

        };

        // Each run creates a new cached thread pool for the task.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void prepareRoute() {

    }

    @Override
    public void onBackPressed() {
        // Leaving with back discards every chosen point in the temp route before the activity
        // closes.
        NaviEngine.getTempRoute().clear();
        super.onBackPressed();
    }

    @Override
    public FavoriteItem getTargetInfo() {
        // poiResult is inherited from the base activity.
        return new FavoriteItem(poiResult);
    }

    @Override
    public String getPoiId() {
        return null;
    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public String getShareText() {
        return null;
    }
}
