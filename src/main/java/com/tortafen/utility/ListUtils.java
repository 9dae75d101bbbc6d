package com.tortafen.utility;

import android.content.Context;

import java.util.ArrayList;

/**
 * The list adapters of utility.adapter under the nested names the info screens import.
 */
public class ListUtils {

    public static class PoiAdapter extends com.tortafen.utility.adapter.PoiAdapter {
        public PoiAdapter(Context context, ArrayList<? extends Object> items) {
            super(context, items);
        }

        public PoiAdapter(Context context, ArrayList<? extends Object> items, String keyword) {
            super(context, items, keyword);
        }
    }

    public static class FavEditAdapter extends com.tortafen.utility.adapter.FavEditAdapter {
        public FavEditAdapter(Context context, ArrayList<? extends Object> items) {
            super(context, items);
        }
    }

    public static class ReviewAdapter extends com.tortafen.utility.adapter.ReviewAdapter {
        public ReviewAdapter(Context context, ArrayList<? extends Object> items) {
            super(context, items);
        }
    }

    public abstract static class ExpandableAdapterBase extends com.tortafen.utility.adapter.ExpandableAdapterBase {
        public ExpandableAdapterBase(Context context) {
            super(context);
        }
    }
}
