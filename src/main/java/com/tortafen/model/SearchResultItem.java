/*
 * Display model for one row of a search or favorites list. It holds the title, subtitle, distance
 * text, direction and icon, plus independent state flags such as selected, highlighted, visited
 * and favorite. Rows are built empty, from raw values, from a FavoriteItem or from a VRRoadInfoN5
 * road record. An attached payload marks the row selected, and countHighlighted totals highlighted
 * rows across a list.
 */
package com.tortafen.model;

import com.tortafen.jni.VRRoadInfoN5;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.FormatUtil;

import java.util.ArrayList;

public class SearchResultItem {
    /**
     * -1 until a constructor or setIconResource assigns a drawable. This is separate from the
     * public iconId.
     */
    int iconResource = -1;
    String title;
    String distanceText;
    String subtitle;
    String detail;
    int type = -1;
    int sortOrder = -1;
    int direction = -1;
    int level = -1;
    String memo = null;
    /**
     * Stored inverted: isResolved returns its negation, so every row starts unresolved until
     * markResolved or the road constructor clears it.
     */
    boolean unresolved = true;
    boolean selected = false;
    boolean expired = false;
    boolean favorite = false;
    boolean checked = false;
    boolean visited = false;
    boolean seen = false;
    boolean highlighted = false;
    int rank = 0;

    public int iconId = -1;

    Object payload;
    ArrayList<MatchRange> children = null;

    /**
     * Text fields become empty strings rather than null. Direction, order and level stay -1.
     */
    public SearchResultItem() {
        this.type = 0;
        this.title = "";
        this.distanceText = "";
        this.subtitle = "";
        this.detail = "";
    }

    /**
     * Delegates with type 0.
     */
    public SearchResultItem(String title, String subtitle, String distanceText, String detail, int direction) {
        this(0, title, subtitle, distanceText, detail, direction);
    }

    public int getDirection() {
        return direction;
    }

    public int getType() {
        return type;
    }

    public SearchResultItem(int type, String title, String subtitle, String distanceText, String detail, int direction) {
        super();
        this.type = type;
        this.title = title;
        this.distanceText = distanceText;
        this.subtitle = subtitle;
        this.detail = detail;
        this.direction = direction;
    }

    /**
     * Mutates the passed favorite: null address or coordString is replaced by "" on that object
     * itself.
     */
    public SearchResultItem(FavoriteItem favorite) {
        favorite.address = (favorite.address == null) ? "" : favorite.address;
        favorite.coordString = (favorite.coordString == null) ? "" : favorite.coordString;
        this.type = favorite.valueA;
        this.title = favorite.name;
        // The score is truncated to int before formatting, so 1234.9 is formatted as 1234.
        this.distanceText = FormatUtil.formatDistance((int) favorite.score);

        // Point type 6 prefers the coordinate string and other types prefer the address. Each
        // falls back to the other when its first choice is empty.
        if (favorite.pointType == 6) {
            subtitle = (favorite.coordString.length() == 0) ? favorite.address : favorite.coordString;
        } else {
            subtitle = (favorite.address.length() == 0) ? favorite.coordString : favorite.address;
        }

        // If both strings were empty, the subtitle is built from the favorite's longitude and
        // latitude.
        if (subtitle.length() == 0) {
            subtitle = FormatUtil.formatCoordinate(favorite.lon, favorite.lat);
        }

        this.direction = favorite.valueC;
        this.sortOrder = favorite.valueB;

        // Point type 4 with a non-empty ubCode starts selected.
        if (favorite.pointType == 4 && favorite.ubCode.length() > 0) {
            select();
        }
    }

    /**
     * Road rows get the cross icon, the road's address as title, its angle as direction, and start
     * already resolved.
     */
    public SearchResultItem(final VRRoadInfoN5 roadInfo) {
        this.iconResource = R.drawable.icon_search_cross;
        this.title = roadInfo.addr;
        this.distanceText = "";
        this.subtitle = "";
        this.detail = "";
        this.direction = roadInfo.angle;
        this.unresolved = false;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setSortOrder(int no) {
        sortOrder = no;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void markResolved() {
        unresolved = false;
    }

    public boolean isResolved() {
        return !unresolved;
    }

    public void select() {
        selected = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean yes) {
        selected = yes;
    }

    /**
     * Attaching a payload also selects the row. Call setSelected(false) afterwards to undo that.
     */
    public void setPayload(Object data) {
        payload = data;
        selected = true;
    }

    public Object getPayload() {
        return payload;
    }

    public void setIconId(int value) {
        iconId = value;
    }

    public int getIconId() {
        return iconId;
    }

    public void setMemo(String value) {
        memo = value;
    }

    public String getMemo() {
        return memo;
    }

    public void setRank(int no) {
        rank = no;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void markFavorite() {
        favorite = true;
    }

    public boolean isChecked() {
        return checked;
    }

    public void markChecked() {
        checked = true;
    }

    public void setChildren(ArrayList<MatchRange> items) {
        children = items;
    }

    public ArrayList<MatchRange> getChildren() {
        return children;
    }

    public int getRank() {
        return rank;
    }

    public void setLevel(int value) {
        level = value;
    }

    public int getLevel() {
        return level;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int id) {
        iconResource = id;
    }

    public void markVisited() {
        visited = true;
    }

    public boolean isVisited() {
        return visited;
    }

    public void markSeen() {
        seen = true;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void toggleHighlighted() {
        highlighted = !highlighted;
    }

    /**
     * Returns 0 for a null or empty list. Otherwise it counts rows whose highlighted flag is set,
     * so two of five highlighted gives 2.
     */
    public static int countHighlighted(ArrayList<SearchResultItem> items) {
        int result = 0;

        if (items != null) {
            for (SearchResultItem item : items) {
                if (item.isHighlighted()) {
                    ++result;
                }
            }
        }

        return result;
    }
}
