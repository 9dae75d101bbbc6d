/*
 * Lists the upcoming highway facilities during navigation, at most three rows, each with a traffic
 * speed bar, distance from the car, road name and an arrow icon. setItems copies the HighwayItem
 * list, and getView reads each entry's ROUTE_ITEM to get the distance through EngineApi, the road
 * name and the icon. Row backgrounds come from three colors that loadColors reads from resources
 * on the first getView and then keeps in fields.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.navi.ArrowIconResolver;
import com.tortafen.navi.HighwayItem;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.utility.FormatUtil;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.ROUTE_ITEM;

public class RouteNextAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<HighwayItem> routes;

    /**
     * Zero means not yet loaded; loadColors fills each one on first use.
     */
    private int highwayExtColor = 0;
    private int resetColor = 0;
    private int outColor = 0;

    class RouteViewHolder {
        TmcSpeedView tmcBar;
        TextView distanceView;
        TextView roadNameView;
        ImageView arrowImage;
    }

    public RouteNextAdapter(Context context,
                            ArrayList<HighwayItem> items) {
        super();
        this.context = context;
        this.setItems(items);
    }

    public void setItems(ArrayList<HighwayItem> routeItems) {
        // Copies the list, so later changes to the caller's list don't reach the adapter until
        // setItems is called again.
        routes = new ArrayList<HighwayItem>(routeItems);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        loadColors();

        // A new holder is made on each call, but it is replaced by the tagged one when convertView
        // is reused.
        RouteViewHolder holder = new RouteViewHolder();

        // The inflater is fetched on the first row and kept.
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View rowView = null;
        if (convertView == null) {

            rowView = inflater.inflate(R.layout.navi_routing_next_factoy, null);
            holder.tmcBar = (TmcSpeedView) rowView.findViewById(R.id.tmcBar);
            holder.distanceView = (TextView) rowView
                    .findViewById(R.id.tbtTextDistance);
            holder.roadNameView = (TextView) rowView
                    .findViewById(R.id.tbtTextRoadName);
            holder.arrowImage = (ImageView) rowView.findViewById(R.id.tbtImage);

            rowView.setTag(holder);

        } else {
            rowView = convertView;
            holder = (RouteViewHolder) rowView.getTag();
        }

        HighwayItem inputRoute = (HighwayItem) getItem(position);
        ROUTE_ITEM highwayItem = inputRoute.getRouteItem();
        boolean isRouteFacilitiesSpecail = inputRoute.isSpecialFacility();
        String distance = "";
        String roadname = "";
        int itemIcon = 0;

        // If a lookup throws ArrayIndexOutOfBoundsException, the row still binds, and values not
        // yet assigned keep their defaults: empty distance or name, icon 0.
        try {
            distance = getDistanceText(highwayItem);
            roadname = highwayItem.next_road_name;
            itemIcon = getItemIcon(inputRoute, isRouteFacilitiesSpecail);
        } catch (ArrayIndexOutOfBoundsException aioex) {
            aioex.printStackTrace();
        }

        holder.tmcBar.setDisplayModeWhileNaviMap(2);
        // getTmcInfo() is read outside the try block and must return a non-null value.
        holder.tmcBar.updateSpeedColors(inputRoute.getTmcInfo().turnCode, inputRoute.getTmcInfo().topSpeed,
                inputRoute.getTmcInfo().nextTurnCode, inputRoute.getTmcInfo().nextTopSpeed);
        holder.arrowImage.setImageResource(itemIcon);
        holder.distanceView.setText(distance);
        holder.roadNameView.setText(roadname);

        applyBackground(rowView, highwayItem, isRouteFacilitiesSpecail);

        return rowView;
    }

    private void applyBackground(View rowView, ROUTE_ITEM highwayItem,
                                 boolean isRouteFacilitiesSpecail) {
        int insideColor = 0;
        // Special facilities always take outColor; otherwise rest areas, detected by road name,
        // get resetColor and other items get highwayExtColor.
        if (isRestArea(highwayItem)) {
            insideColor = resetColor;
        } else {
            insideColor = highwayExtColor;
        }

        rowView.setBackgroundColor((isRouteFacilitiesSpecail) ? (outColor)
                : (insideColor));
    }

    private String getDistanceText(ROUTE_ITEM highwayItem) {
        int distance = EngineApi.HighwayFacilities
                .RG_GetHiwayInfoDistanceFromCar(highwayItem.idx);

        // Negative distances from the engine are clamped to 0 before formatting.
        distance = (distance < 0) ? 0 : distance;
        return FormatUtil.formatDistance(distance);
    }

    private int getItemIcon(HighwayItem inputRoute,
                            boolean isRouteFacilitiesSpecail) {
        int icon = getArrowIcon(inputRoute.getFacilityType());

        // 特殊設施改用 ArrowIconResolver 決定的 icon
        if (isRouteFacilitiesSpecail) {
            icon = ArrowIconResolver.getArrowIcon(inputRoute.getArrowType(),
                    inputRoute.getArrowDirection());
        }

        return icon;
    }

    private void loadColors() {
        // A color resolving to 0, fully transparent, would be looked up again on every row.
        if (highwayExtColor == 0) {
            highwayExtColor = ContextCompat.getColor(
                    context, R.color.navi_left_panel_highway_ext_bg);
        }

        if (resetColor == 0) {
            resetColor = ContextCompat.getColor(
                    context, R.color.navi_left_panel_highway_reset_bg);
        }

        if (outColor == 0) {
            outColor = ContextCompat.getColor(
                    context, R.color.navi_left_panel_highway_ext_bg_out);
        }
    }

    public int getCount() {
        if (routes == null)
            return 0;

        // Caps the list at three rows: five routes show 3, two routes show 2.
        if (routes.size() > 3) {
            return 3;
        } else {
            return routes.size();
        }
    }

    public Object getItem(int position) {
        // Positions past the end of the list return null.
        return routes != null && position < routes.size() ? (HighwayItem) routes
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A name containing 休息 or 服務 counts as a rest area; a null name does not.
     */
    private boolean isRestArea(ROUTE_ITEM highwayItem) {
        String name = highwayItem.next_road_name;
        return name != null && (name.contains("休息") || name.contains("服務"));
    }

    /**
     * Type 0 selects the junction arrow, 1 the system-junction arrow and 2 the rest arrow; any
     * other type falls back to the junction arrow.
     */
    private static int getArrowIcon(int type) {
        int icon = R.drawable.arrow_hi_junction;
        switch (type) {
            case 0:
                icon = R.drawable.arrow_hi_junction;
                break;
            case 1:
                icon = R.drawable.arrow_hi_junction_system;
                break;
            case 2:
                icon = R.drawable.arrow_hi_rest;
                break;
        }
        return icon;
    }
}
