/*
 * Feeds an Android list with one row per RouteNode, each row showing the node name, a speed button
 * for each direction, a road icon and camera buttons. getView gets or inflates a row, wraps it in
 * a ViewHolder and runs the bind steps in a fixed order; the last step hides the speed buttons on
 * the final row. The DisplayModeChecker result picks the layout. When it returns true, names stay
 * as given and speed backgrounds point down and up. When it returns false, names are stripped and
 * stacked vertically and backgrounds point right and left. displayMode can hide one direction,
 * selectedIndex highlights one row, and taps go out through ActionListener.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.response.road.IconTextItem;
import com.tortafen.response.road.OtherRoadInfo;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.route.RouteNode;

import java.util.ArrayList;
import java.util.HashMap;

public class JunctionListAdapter extends BaseAdapter {

    /**
     * Receives taps from rows: onIconClick gets the road bound to the icon, and onCameraClick gets
     * the camera node id of the tapped direction.
     */
    public interface ActionListener {
        void onIconClick(OtherRoadInfo roadInfo);

        void onCameraClick(int nodeId);
    }

    /**
     * Asked on every bind; its answer chooses between the two row layouts handled in
     * obtainRowView, bindSpeeds, stripInterchange and splitDigits.
     */
    public interface DisplayModeChecker {
        boolean check();
    }

    /**
     * TWO_WAY shows both directions; POSITIVE or REVERSE keeps only that direction's speed and
     * camera buttons visible, as decided by isDirectionHidden.
     */
    public enum DirectionMode {
        TWO_WAY,
        POSITIVE,
        REVERSE
    }

    private ArrayList<RouteNode> items;
    private IconTextItem routeSource;
    private Context context;
    private ActionListener actionListener;
    private DisplayModeChecker displayModeChecker;
    private DirectionMode displayMode = DirectionMode.TWO_WAY;
    /**
     * -1 means no row is highlighted, since list positions start at 0.
     */
    private int selectedIndex = -1;


    public JunctionListAdapter(Context context, IconTextItem routeSource, ArrayList<RouteNode> items, DisplayModeChecker displayModeChecker, ActionListener actionListener) {
        this.context = context;
        this.routeSource = routeSource;
        this.items = items;

        this.actionListener = actionListener;
        this.displayModeChecker = displayModeChecker;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until setItems supplies one.
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Holds the row's child views, looked up by id. Only cameraSpeedEmptyBlock is null-checked
     * before use, in updateDivider; the other views are used directly.
     */
    class ViewHolder {

        public ViewHolder(ViewGroup itemView) {
            this.txtNodeName = (TextView) itemView.findViewById(R.id.txtNodeName);
            this.btnPositiveSpeed = (Button) itemView.findViewById(R.id.btnPositiveSpeed);
            this.btnReverseSpeed = (Button) itemView.findViewById(R.id.btnReverseSpeed);
            this.btnMoveToPositiveRoute = (ImageView) itemView.findViewById(R.id.btnMoveToPositiveRoute);
            this.btnMoveToReverseRoute = (ImageView) itemView.findViewById(R.id.btnMoveToReverseRoute);
            this.btnShowPositiveCamera = (ImageView) itemView.findViewById(R.id.btnShowPositiveCamera);
            this.btnShowReverseCamera = (ImageView) itemView.findViewById(R.id.btnShowReverseCamera);
            this.cameraSpeedEmptyBlock = (ViewGroup) itemView.findViewById(R.id.cameraSpeedEmptryBlock);
            this.btnMoveToPositiveRouteOuter = (ViewGroup) itemView.findViewById(R.id.btnMoveToPositiveRouteOuter);
            this.btnMoveToReverseRouteOuter = (ViewGroup) itemView.findViewById(R.id.btnMoveToReverseRouteOuter);
        }

        TextView txtNodeName;

        Button btnPositiveSpeed;
        Button btnReverseSpeed;

        ImageView btnMoveToPositiveRoute;
        ImageView btnMoveToReverseRoute;

        ImageView btnShowPositiveCamera;
        ImageView btnShowReverseCamera;

        ViewGroup btnMoveToPositiveRouteOuter, btnMoveToReverseRouteOuter, cameraSpeedEmptyBlock;

    }

    /**
     * Only stored: rows already on screen keep their buttons until they are bound again.
     */
    public void setDisplayMode(DirectionMode mode) {
        this.displayMode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewGroup convertView_ = obtainRowView(convertView);
        // A new holder is built on every call, so the findViewById lookups run on each bind,
        // whether the row is reused or not.
        ViewHolder holder = new ViewHolder(convertView_);

        RouteNode node = (RouteNode) getItem(position);

        bindNodeName(holder, node);
        highlightCurrent(holder, position);
        bindSpeeds(holder, node);
        // The positive-side icon shows the node's positive road, or falls back to its reverse road
        // when the positive one is null.
        bindIconButton(holder.btnMoveToPositiveRoute, holder.btnMoveToPositiveRouteOuter, node.getPositiveRoad(), node.getReverseRoad());
        bindCameraButton(holder.btnShowPositiveCamera, node.hasPositiveCamera(), node.getPositiveCameraNodeId(), DirectionMode.POSITIVE);
        bindCameraButton(holder.btnShowReverseCamera, node.hasReverseCamera(), node.getReverseCameraNodeId(), DirectionMode.REVERSE);
        // Must run after bindSpeeds, because setSpeedText and setSpeedButton make the speed
        // buttons visible and this call hides them again on the last row.
        updateDivider(holder, position);

        return convertView_;

    }

    void highlightCurrent(ViewHolder holder, int position) {
        // Both branches set a background, so a recycled row never keeps the highlight of the row
        // it showed before.
        if (selectedIndex == position)
            holder.txtNodeName.setBackgroundResource(R.drawable.bg_junction_now);
        else
            holder.txtNodeName.setBackgroundResource(R.drawable.bg_junction);
    }


    void bindNodeName(ViewHolder holder, RouteNode node) {
        // Both steps change the text only when the checker returns false: the interchange string
        // is removed first, and the remainder is then stacked one character per line.
        String title = stripInterchange(node.getNodeName());
        title = splitDigits(title);
        holder.txtNodeName.setText(title);
    }

    void bindSpeeds(ViewHolder holder, RouteNode node) {
        setSpeedText(holder.btnPositiveSpeed, node.getPositiveSpeed());
        setSpeedText(holder.btnReverseSpeed, node.getReverseSpeed());

        // With no checker, the speed text is still set but no background is applied. When check()
        // returns true, positive speeds use the downward drawables and reverse speeds the upward
        // ones; otherwise they use right and left.
        if (displayModeChecker != null)
            if (displayModeChecker.check()) {
                setSpeedButton(holder.btnPositiveSpeed, SpeedLevelHelper.Direction.DOWN, node.getPositiveSpeed(), DirectionMode.POSITIVE);
                setSpeedButton(holder.btnReverseSpeed, SpeedLevelHelper.Direction.UP, node.getReverseSpeed(), DirectionMode.REVERSE);
            } else {
                setSpeedButton(holder.btnPositiveSpeed, SpeedLevelHelper.Direction.RIGHT, node.getPositiveSpeed(), DirectionMode.POSITIVE);
                setSpeedButton(holder.btnReverseSpeed, SpeedLevelHelper.Direction.LEFT, node.getReverseSpeed(), DirectionMode.REVERSE);
            }
    }

    ViewGroup obtainRowView(View convertView) {
        // A fresh row is inflated whenever the checker returns false, so views are reused only
        // while it returns true. This call expects a non-null checker.
        boolean isDisplayModeChanged = !displayModeChecker.check();
        if (convertView == null || isDisplayModeChanged)
            return (ViewGroup) View.inflate(context, R.layout.layout_include_kmpt_item, null);
        else
            return (ViewGroup) convertView;
    }

    private String stripInterchange(String text) {
        // Null or empty names pass through unchanged.
        if (text == null || text.isEmpty())
            return text;

        // Only when the checker returns false is every occurrence of the interchange string
        // resource removed from the name.
        if (displayModeChecker.check())
            return text;
        else
            return text.replace(context.getString(R.string.interchange), "");
    }

    // Lays the text out vertically: a line break after every character except between consecutive digits
    private String splitDigits(String text) {

        if (text == null || text.isEmpty())
            return text;

        // A null checker leaves the text as it is.
        if (displayModeChecker == null)
            return text;

        if (displayModeChecker.check())
            return text;

        // Example with the checker returning false: A12B becomes A, newline, 12, newline, B. A is
        // not a digit, so a break follows it; 1 and 2 are both digits, so none comes between them;
        // B follows 2, so a break comes after 2; and nothing is added after the last character.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            try {

                char c = text.charAt(i);
                s.append(c);

                if (i == text.length() - 1)
                    continue;

                char next = text.charAt(i + 1);

                if (!Character.isDigit(c) || !Character.isDigit(next))
                    s.append("\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s.toString();
    }

    private void bindIconButton(ImageView icon, ViewGroup wrapper, OtherRoadInfo road, OtherRoadInfo fallbackRoad) {

        if (road != null)
            road.getRoadName();

        // With no road on either side, the wrapper and icon go INVISIBLE, so the row keeps its
        // layout space. The click listener is cleared so a recycled row cannot report an old road.
        if (road == null && fallbackRoad == null) {
            wrapper.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.INVISIBLE);
            icon.setOnClickListener(null);
        } else {
            if (road == null)
                road = fallbackRoad;

            // An unknown or null road name gets the generic highway icon from getHighwayIcon.
            int iconResId = getHighwayIcon(road.getRoadName());
            icon.setImageResource(iconResId);
            wrapper.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            // A final copy is needed because the anonymous listener can only capture effectively
            // final locals, and road may have been reassigned above.
            final OtherRoadInfo target = road;
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With a null listener the tap does nothing.
                    if (actionListener != null)
                        actionListener.onIconClick(target);
                }
            });
        }
    }

    boolean isDirectionHidden(DirectionMode display) {
        // Example: with displayMode POSITIVE, isDirectionHidden(REVERSE) is true and
        // isDirectionHidden(POSITIVE) is false; TWO_WAY hides nothing.
        return displayMode != DirectionMode.TWO_WAY && displayMode != display;
    }

    /**
     * Built lazily on the first lookup and shared by all adapters through these static fields.
     */
    static HashMap<String, Integer> cityRoadIconMap;
    static HashMap<String, Integer> highwayIconMap;

    public static int getHighwayIcon(String roadName) {

        // A null name and a name missing from the map both give the generic icon_highway drawable,
        // so callers always get a usable resource id.
        if (roadName == null)
            return R.drawable.icon_highway;

        HashMap<String, Integer> map = getHighwayIconMap();
        Integer iconResId = map.get(roadName);
        if (iconResId == null)
            return R.drawable.icon_highway;
        else
            return iconResId;
    }


    static HashMap<String, Integer> getHighwayIconMap() {
        // Filled once, and later calls return the same map. Keys must match road names exactly,
        // because lookup is a plain HashMap get.
        if (highwayIconMap == null) {
            highwayIconMap = new HashMap<String, Integer>();
            highwayIconMap.put("國道1號", R.drawable.icon_highway1);
            highwayIconMap.put("汐五高架", R.drawable.icon_highway1a);
            highwayIconMap.put("國道2號", R.drawable.icon_highway2);
            highwayIconMap.put("台2己", R.drawable.icon_highway2a);
            highwayIconMap.put("國道3號", R.drawable.icon_highway3);
            highwayIconMap.put("國道3甲", R.drawable.icon_highway3a);
            highwayIconMap.put("國道4號", R.drawable.icon_highway4);
            highwayIconMap.put("國道5號", R.drawable.icon_highway5);
            highwayIconMap.put("國道6號", R.drawable.icon_highway6);
            highwayIconMap.put("國道8號", R.drawable.icon_highway8);
            highwayIconMap.put("國道10號", R.drawable.icon_highway10);
            highwayIconMap.put("快速公路62號", R.drawable.icon_highway62);
            highwayIconMap.put("快速公路64號", R.drawable.icon_highway64);
            highwayIconMap.put("快速公路66號", R.drawable.icon_highway66);
            highwayIconMap.put("快速公路68號", R.drawable.icon_highway68);
            highwayIconMap.put("快速公路72號", R.drawable.icon_highway72);
            highwayIconMap.put("快速公路74號", R.drawable.icon_highway74);
            highwayIconMap.put("快速公路74號甲", R.drawable.icon_highway74a);
            highwayIconMap.put("快速公路76號", R.drawable.icon_highway76);
            highwayIconMap.put("快速公路78號", R.drawable.icon_highway78);
            highwayIconMap.put("快速公路82號", R.drawable.icon_highway82);
            highwayIconMap.put("快速公路84號", R.drawable.icon_highway84);
            highwayIconMap.put("快速公路86號", R.drawable.icon_highway86);
            highwayIconMap.put("快速公路88號", R.drawable.icon_highway88);
            highwayIconMap.put("南港連絡道", R.drawable.icon_highway_nankang);
        }

        return highwayIconMap;
    }

    /**
     * Works like getHighwayIcon but against the city road map, and falls back to the same generic
     * highway drawable.
     */
    public static int getCityRoadIcon(String roadName) {

        if (roadName == null)
            return R.drawable.icon_highway;

        HashMap<String, Integer> map = getCityRoadIconMap();
        Integer iconResId = map.get(roadName);
        if (iconResId == null)
            return R.drawable.icon_highway;
        else
            return iconResId;
    }

    static HashMap<String, Integer> getCityRoadIconMap() {

        if (cityRoadIconMap == null) {
            cityRoadIconMap = new HashMap<String, Integer>();
            cityRoadIconMap.put("市民大道", R.drawable.icon_highway_shihmin);
            cityRoadIconMap.put("建國高架", R.drawable.icon_highway_jianguo);
            cityRoadIconMap.put("水源快速", R.drawable.icon_highway_shueiyuan);
            cityRoadIconMap.put("環河快速", R.drawable.icon_highway_huanhe);
            cityRoadIconMap.put("環東大道", R.drawable.icon_highway_huandung);
            cityRoadIconMap.put("信義快速", R.drawable.icon_highway_shinyi);
            cityRoadIconMap.put("新生高架", R.drawable.icon_highway_shinsheng);

        }

        return cityRoadIconMap;

    }

    private void bindCameraButton(ImageView btn, boolean hasCamera, final int nodeId, DirectionMode disp) {
        // A hidden direction returns before any listener is set.
        boolean hidden = isDirectionHidden(disp);
        if (hidden) {
            btn.setVisibility(View.INVISIBLE);
            return;
        }

        // INVISIBLE rather than GONE keeps the button's space in the row.
        btn.setVisibility(hasCamera ? View.VISIBLE : View.INVISIBLE);
        DebugLog.logDebug("KmptRouteNodeAdaper", "showCameraButton nodeId:" + nodeId);
        if (hasCamera) {
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the camera node id captured when the row was bound.
                    actionListener.onCameraClick(nodeId);

                }
            });
        }

    }

    private void updateDivider(ViewHolder holder, int position) {

        // With 3 items, only position 2 counts as the last row.
        boolean lastRow = position == getCount() - 1;

        if (lastRow) {
            // The last row hides both speeds and removes the empty block with GONE; other rows
            // keep the block's space with INVISIBLE.
            holder.btnPositiveSpeed.setVisibility(View.INVISIBLE);
            holder.btnReverseSpeed.setVisibility(View.INVISIBLE);
            if (holder.cameraSpeedEmptyBlock != null)
                holder.cameraSpeedEmptyBlock.setVisibility(View.GONE);
        } else {

            if (holder.cameraSpeedEmptyBlock != null)
                holder.cameraSpeedEmptyBlock.setVisibility(View.INVISIBLE);
        }
    }

    private void setSpeedText(Button btn, int speed) {
        btn.setVisibility(View.VISIBLE);
        String speedText = String.valueOf(speed);
        // -1 marks a missing speed and shows an empty label; SpeedLevelHelper also grades it GREY,
        // since it is not above 0.
        boolean isErrorValue = speed == -1;
        btn.setText(isErrorValue ? "" : speedText);
    }

    private void setSpeedButton(Button btn, SpeedLevelHelper.Direction direction, int speed, DirectionMode mode) {

        // Skipping the background for a hidden direction has no visible effect, because the button
        // is invisible.
        boolean hidden = isDirectionHidden(mode);

        if (hidden) {
            btn.setVisibility(View.INVISIBLE);
            return;
        } else
            btn.setVisibility(View.VISIBLE);

        // The road type comes from routeSource, so every row in the list is graded against the
        // same thresholds.
        SpeedLevelHelper.RoadType roadType = SpeedLevelHelper.classifyRoad(routeSource);
        SpeedLevelHelper.SpeedLevel speedLevel = SpeedLevelHelper.speedLevel(roadType, speed);
        int resId = SpeedLevelHelper.speedBackground(speedLevel, direction);
        btn.setBackgroundResource(resId);
    }

    public void setItems(ArrayList<RouteNode> items) {
        this.items = items;
    }

    public void setRouteSource(IconTextItem routeSource) {
        this.routeSource = routeSource;
    }

    public ArrayList<RouteNode> getItems() {
        return items;
    }

    /**
     * The new highlight shows only when rows are bound again.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void clearSelection() {
        selectedIndex = -1;
    }


}
