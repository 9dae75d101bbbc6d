/*
 * Base adapter and static helpers for filling search-result list rows: item names with coloured
 * keyword spans, rating, price or parking text, address highlighting, heading arrows and category
 * icons. Subclasses supply getView and call these helpers with the row's views, and helpers that
 * receive optional views skip any that are null. getCount treats a null item list as empty. Two
 * static weak maps cache decoded bitmaps, one for contact photos keyed by contact id and one for
 * heading arrows keyed by direction, and every adapter instance shares both.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortafen.ads.util.DeviceUtils;
import com.tortafen.model.CouponResult2;
import com.tortafen.model.GasPriceInfo;
import com.tortafen.model.MatchRange;
import com.tortafen.model.ParkingLot;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.IconLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class ListItemAdapter extends BaseAdapter {

    /**
     * Contact photos keyed by contact id. The map is created on first use and replaced whenever a
     * lookup misses.
     */
    private static WeakHashMap<Long, Bitmap> iconCacheByLong;
    /**
     * Decoded heading-arrow bitmaps keyed by direction in degrees, created lazily by
     * loadCachedBitmap.
     */
    private static WeakHashMap<Integer, Bitmap> iconCache;
    protected int itemType = 0;

    public ArrayList<? extends Object> items;

    protected Context context;

    /**
     * Search text to highlight. It is null when the adapter is built with the three-argument
     * constructor.
     */
    protected String keyword;

    protected ListItemAdapter(Context context, int type) {
        this.context = context;
        itemType = type;
    }

    public ListItemAdapter(Context context, ArrayList<? extends Object> items, int type) {
        this(context, type);
        this.items = items;
        this.keyword = null;
    }

    public ListItemAdapter(Context context, ArrayList<? extends Object> items, int type, String keyword) {
        this(context, type);
        this.items = items;
        this.keyword = keyword;
    }

    public void setItems(ArrayList<? extends Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check, so callers must pass a position below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * The shown name may carry a visit-number prefix from formatItemName. applyHighlight then uses
     * item.getLevel() as the start offset of the keyword in that text.
     */
    protected static void bindHighlightedText(SearchResultItem item, int color, int position, TextView itemName, String keyword, String prefix) {
        String text = formatItemName(item, position);
        applyHighlight(itemName, text, item.getLevel(), keyword, prefix, color);
    }

    /**
     * A null or empty span list leaves the TextView's current text untouched.
     */
    protected static void bindSpans(SearchResultItem item, int color, int position, TextView itemName, ArrayList<MatchRange> spans) {
        if (spans == null)
            return;
        if (spans != null && spans.size() == 0)
            return;
        String text = formatItemName(item, position);
        itemName.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) itemName.getText();
        for (MatchRange span : spans) {
            // Null or empty ranges are skipped, and setColorSpan further drops ranges that are
            // reversed or out of bounds.
            boolean hasSpan = span != null && !span.isEmpty();
            if (hasSpan) {
                setColorSpan(spannable, color, span.startIndex, span.endIndex);
            }
        }
    }

    /**
     * Has two mutually exclusive modes. If level is not -1 and there is no prefix, it colours
     * keyword-length characters starting at level; for example, level 3 with keyword "abc" colours
     * offsets 3 to 6. If level is -1 and a prefix is given, it colours the first occurrence of
     * both the keyword and the prefix. Any other combination only sets the text.
     */
    static void applyHighlight(TextView itemName, String entryString, int level, String keyword, String prefix, int color) {
        itemName.setText(entryString, TextView.BufferType.SPANNABLE);

        Spannable spannable = (Spannable) itemName.getText();
        boolean canHighlightWithKeyword = level != -1 && keyword != null && prefix == null;
        boolean canHighlightWithPrefixAndKeyword = level == -1 && keyword != null && prefix != null;

        if (canHighlightWithKeyword) {
            int from = level;
            int to = from + keyword.length();
            setColorSpan(spannable, color, from, to);
        }

        if (canHighlightWithPrefixAndKeyword) {
            // A missing keyword gives from = -1, which setColorSpan rejects, while the prefix span
            // is still tried on its own.
            int from = entryString.indexOf(keyword);
            int to = from + keyword.length();
            int prefixFrom = entryString.indexOf(prefix);
            int prefixTo = prefixFrom + prefix.length();

            setColorSpan(spannable, color, from, to);
            setColorSpan(spannable, color, prefixFrom, prefixTo);
        }
    }

    static void setColorSpan(Spannable spannable, int color, int from, int to) {
        // Rejects missing matches and empty or reversed ranges. An end past the text makes setSpan
        // throw, and the exception is caught and printed so the row still shows, just uncoloured.
        boolean canApplySpan = from != -1 && to > from;
        if (!canApplySpan)
            return;
        try {
            spannable.setSpan(new ForegroundColorSpan(color), from, to,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only map results show the rating box. Icon id 8 treats the payload as a parking lot and
     * shows its free-space text; 7 treats it as a gas station and shows its price text; anything
     * else treats it as coupon info with stars, review count, coupon and booking flags. Each
     * payload cast is guarded, so a payload of the wrong type counts as absent.
     */
    protected static void bindRatingView(Context context, boolean isMapResult, SearchResultItem result,
                                         LinearLayout ratingMainBox, ImageView ratingDiscount, TextView ratingComment,
                                         RatingBar ratingBar, ImageView bookingFlag) {
        if (isMapResult) {
            if (ratingMainBox != null)
                ratingMainBox.setVisibility(View.VISIBLE);
            if (result.getIconId() == 8) {
                ParkingLot parking = null;
                try {
                    parking = (ParkingLot) result.getPayload();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                // Parking rows never show stars, only the comment text.
                if (ratingBar != null)
                    ratingBar.setVisibility(View.GONE);
                // If the payload or the comment view is missing, the box stays visible as set
                // above.
                if ((parking != null) && (ratingComment != null)) {
                    String text = parking.getEmptyCountText(context);
                    boolean isValid = DeviceUtils.isValidString(text);
                    if (isValid) {
                        Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                        int colorId = R.color.text_listview_poi_distance_color;
                        int color = context.getResources().getColor(colorId);
                        ratingComment.setTextColor(color);
                        ratingComment.setText(text);
                        ratingComment.setVisibility(View.VISIBLE);
                        ratingComment.startAnimation(fadeInAnim);
                    } else {
                        // No usable parking text hides the whole box with GONE, while the gas
                        // branch below uses INVISIBLE, which keeps the row's space.
                        if (ratingMainBox != null)
                            ratingMainBox.setVisibility(View.GONE);
                    }
                }
            } else if (result.getIconId() == 7) {
                GasPriceInfo gas = null;
                try {
                    gas = (GasPriceInfo) result.getPayload();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                if (ratingBar != null)
                    ratingBar.setVisibility(View.GONE);
                if ((gas != null) && (ratingComment != null)) {
                    String text = gas.getPriceText(context);
                    boolean isValid = AppUtils.isValidString(text);
                    if (isValid) {
                        Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                        int colorId = R.color.text_listview_poi_distance_color;
                        int color = context.getResources().getColor(colorId);
                        ratingComment.setTextColor(color);
                        ratingComment.setText(text);
                        ratingComment.setVisibility(View.VISIBLE);
                        ratingComment.startAnimation(fadeInAnim);
                    } else {
                        if (ratingMainBox != null)
                            ratingMainBox.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                CouponResult2.CouponInfo info = null;
                try {
                    info = (CouponResult2.CouponInfo) result.getPayload();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    if (ratingBar != null) {
                        ratingBar.setRating(info.getRankValue());
                        // The fade runs only when the view first becomes visible, so rebinding a
                        // recycled row that already shows stars does not fade in again.
                        if (ratingBar.getVisibility() != View.VISIBLE) {
                            ratingBar.startAnimation(fadeInAnim);
                            ratingBar.setVisibility(View.VISIBLE);
                        }
                    }
                    if (ratingComment != null) {
                        String text = context.getString(R.string.how_much_people_comment);
                        // The review count is placed in front of the localized suffix string.
                        text = "" + info.getReviewCount() + text;
                        ratingComment.setText(text);
                        if (ratingComment.getVisibility() != View.VISIBLE) {
                            ratingComment.startAnimation(fadeInAnim);
                            ratingComment.setVisibility(View.VISIBLE);
                        }
                    }
                    if (ratingDiscount != null) {
                        int visibility = info.hasCoupon() ? View.VISIBLE : View.GONE;
                        ratingDiscount.setVisibility(visibility);
                    }
                    if (bookingFlag != null) {
                        int visibility = info.isBookingTag() ? View.VISIBLE : View.GONE;
                        bookingFlag.setVisibility(visibility);
                    }
                } else {
                    // Without coupon info, the whole rating box is hidden.
                    if (ratingMainBox != null)
                        ratingMainBox.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-map results hide the box and the booking flag but leave the discount icon as it
            // was.
            if (ratingMainBox != null)
                ratingMainBox.setVisibility(View.GONE);
            if (bookingFlag != null)
                bookingFlag.setVisibility(View.GONE);
        }
    }

    /**
     * For geocode results, shows the memo as the address and colours the keyword in it; otherwise
     * the address view is hidden.
     */
    protected static void bindAddressView(SearchResultItem item, TextView addressTextView, boolean isGeoCode, String keyword, int color) {
        if (addressTextView == null)
            return;
        if (isGeoCode) {
            addressTextView.setVisibility(View.VISIBLE);

            addressTextView.setText(item.getMemo(), TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) addressTextView.getText();
            String address = item.getMemo();
            boolean withoutLane = false;
            // The keyword is matched against the address with dashes removed, but the span is set
            // on the displayed text, which still contains them.
            if (address.contains("-")) {
                address = address.replace("-", "");
                withoutLane = true;
            }
            if (keyword != null) {
                int from = address.indexOf(keyword);
                boolean longEnough = keyword.length() > 2;
                // the removed "-" shifts the match by one in the displayed text
                int step = withoutLane && longEnough ? 1 : 0;
                // For example, with memo "12-34" and keyword "1234", the match is at 0 in "1234"
                // and the end is 0+4+1 = 5, covering all five shown characters. Keywords of one or
                // two characters get no extra step.
                int to = from + keyword.length() + step;
                setColorSpan(spannable, color, from, to);
            }
        } else {
            addressTextView.setVisibility(View.GONE);
        }
    }

    protected static void bindIcon(Context context, SearchResultItem result, ImageView iconImage) {
        if (iconImage == null)
            return;
        // Unresolved items show an arrow for their heading; resolved ones hide the icon.
        if (!result.isResolved()) {
            iconImage.setVisibility(View.VISIBLE);
            int direction = result.getDirection();
            Bitmap icon = loadCachedBitmap(context, direction);
            // A failed decode leaves whatever image the recycled view already had.
            if (icon != null) {
                iconImage.setImageBitmap(icon);
            }
        } else {
            iconImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses convertView when one is given, assuming it is a LinearLayout that holds item_name.
     * Only kindName is displayed.
     */
    public static LinearLayout getKindView(Context mContext, int kindCode, String kindName, View convertView) {
        View checkView = convertView;
        LinearLayout linearLayout;
        if (checkView == null) {
            linearLayout = (LinearLayout) inflateView(mContext,
                    R.layout.listitem_kind);
        } else {
            linearLayout = (LinearLayout) convertView;
        }

        TextView kindTextView = (TextView) linearLayout
                .findViewById(R.id.item_name);

        kindTextView.setText(kindName);
        return linearLayout;
    }

    /**
     * Returns the cached photo when one is present. On a miss, the map is recreated and then
     * filled with the decoded contact photo or, when the contact has no photo stream, the default
     * contact icon. On OutOfMemoryError nothing is stored, and the final lookup returns null.
     */
    public static Bitmap getContactPhoto(Context context, long contactId) {
        if ((iconCacheByLong == null)
                || (iconCacheByLong.get(contactId) == null)) {
            iconCacheByLong = new WeakHashMap<Long, Bitmap>();
            try {
                InputStream inputStream = ContactHelper.getContactPhoto(
                        context, contactId);
                Bitmap bitmap = null;
                if (inputStream != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        // Runs in finally, so the stream is closed even when decoding throws.
                        com.tortafen.api.device.DeviceUtils.closeQuietly(inputStream);
                    }
                    iconCacheByLong.put(contactId, bitmap);
                } else {
                    bitmap = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.icon_contact);
                    iconCacheByLong.put(contactId, bitmap);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return iconCacheByLong.get(contactId);
    }

    /**
     * Returns the stored phone search key, or "" when that key is empty.
     */
    public String getLabel() {
        String phoneSearchKey = NaviSettings
                .getPhoneSearchKey(context);
        if (phoneSearchKey.length() != 0) {
            return phoneSearchKey;
        } else {
            return "";
        }
    }

    /**
     * Colours every case-insensitive occurrence of text in content in opaque red and returns the
     * builder. Null or empty text returns the content unstyled.
     */
    public static SpannableStringBuilder highlightMatches(String content, String text) {
        // the original text could have uppercase and lowercase mixed in it.
        String textlc = content.toLowerCase();

        ArrayList<Integer> indexList = new ArrayList<Integer>();

        // the resulting text in a spannablestringbuilder.
        SpannableStringBuilder highlighted = new SpannableStringBuilder(content);

        if (text == null || text.equals("")) {
            return highlighted;
        }

        // the text we wish to find
        String findLC = text.toLowerCase();

        // our highlighted color
        int color = 0xffff0000;

        // index of the text we are looking for.
        // provide an offset so we don't find the same text over and over
        int indexof_letter = 0;
        int indexmask = 0;
        int textlength = text.length();
        // each entry is relative to the position after the previous match; -1 ends the list
        indexList.add(textlc.indexOf(findLC));
        int i = 0;
        // For content "abcabc" and text "bc": the first search finds 1, the remainder "cabc" gives
        // 2, and the remainder "c" gives -1, so the list is [1, 2, -1].
        while (indexList.get(i) != -1) {

            textlc = textlc.substring(indexList.get(i) + 1, textlc.length());
            i++;
            indexList.add(textlc.indexOf(findLC));
        }
        // for each collected index
        while (indexmask < indexList.size()) {
            // add the offset from the currentt index of the mask
            indexof_letter += indexList.get(indexmask);
            // if the mask isn't the first element increment it so it does
            // not search for the same instance
            if (indexmask > 0) {
                // The +1 makes up for the character cut off after each match. Continuing the
                // example, offsets become 1, then 1+2+1 = 4, painting 1 to 3 and 4 to 6; the final
                // -1 is skipped.
                indexof_letter++;
            }
            // paint this match red
            if (indexList.get(indexmask) != null && indexList.get(indexmask) != -1) {
                // The span length is the search text's length. Matches may overlap, so "aa" in
                // "aaa" yields spans at 0 and 1.
                highlighted.setSpan(new ForegroundColorSpan(color), indexof_letter, indexof_letter
                        + textlength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            indexmask++;
        }
        return highlighted;
    }

    /**
     * Visited items get a one-based position prefix, so index 2 gives "3.Title"; other items keep
     * the bare title.
     */
    public static String formatItemName(SearchResultItem item, int index) {
        String result = item.getTitle();
        if (item.isVisited()) {
            result = "" + (index + 1) + "." + result;
        }
        return result;
    }

    public static View inflateView(Context context, int layout) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so layout parameters on the layout's root are not
        // applied.
        View view = inflater.inflate(layout, null);
        return view;
    }

    /**
     * The map is created lazily and filled per direction on a miss. An OutOfMemoryError leaves the
     * entry empty, so null is returned. Entries dropped by the weak map are simply decoded again.
     */
    public static Bitmap loadCachedBitmap(Context context, int direction) {
        if (iconCache == null) {
            iconCache = new WeakHashMap<Integer, Bitmap>();
        }
        if (iconCache.get(direction) == null) {
            int imageId = getCourseIconRes(context, direction);
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(), imageId);
                iconCache.put(direction, bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return iconCache.get(direction);
    }

    /**
     * Maps degrees to one of eight arrows in 45-degree sectors: 23 to 67 gives course_045, 68 to
     * 112 gives course_090, and so on up to 293 to 337 for course_315. Any other value, including
     * 0 to 22, 338 and above, or negatives, keeps course_000.
     */
    public static int getCourseIconRes(Context context, int direction) {
        boolean isN = direction >= 338 && direction <= 22;
        boolean isNE = direction >= 23 && direction <= 67;
        boolean isE = direction >= 68 && direction <= 112;
        boolean isSE = direction >= 113 && direction <= 157;
        boolean isS = direction >= 158 && direction <= 202;
        boolean isSW = direction >= 203 && direction <= 247;
        boolean isW = direction >= 248 && direction <= 292;
        boolean isNW = direction >= 293 && direction <= 337;

        int drawable = R.drawable.course_000;
        if (isN) {
            drawable = R.drawable.course_000;
        } else if (isNE) {
            drawable = R.drawable.course_045;
        } else if (isE) {
            drawable = R.drawable.course_090;
        } else if (isSE) {
            drawable = R.drawable.course_135;
        } else if (isS) {
            drawable = R.drawable.course_180;
        } else if (isSW) {
            drawable = R.drawable.course_225;
        } else if (isW) {
            drawable = R.drawable.course_270;
        } else if (isNW) {
            drawable = R.drawable.course_315;
        }

        return drawable;
    }

    /**
     * Picks a category icon for a search result: a drawable resource id when one is known,
     * otherwise a bitmap looked up by kind code.
     */
    public static class IconHelper {
        public static Bitmap getPoiBitmap(Activity activity, ListView listView, int position) {
            // Assumes the list's adapter returns a SearchResultItem at that position.
            SearchResultItem item = (SearchResultItem) listView.getAdapter().getItem(position);

            return getPoiBitmapOrDefault(activity, item);
        }

        /**
         * Tries a drawable resource id first, then a kind-code bitmap, and finally the generic
         * category icon.
         */
        public static void setPoiIcon(SearchResultItem item, ImageView mapIcon) {
            if (mapIcon == null)
                return;
            int iconRes = getCategoryIconRes(item);
            boolean hasDefaultIcon = iconRes > 0;
            if (hasDefaultIcon) {
                mapIcon.setVisibility(View.VISIBLE);
                mapIcon.setImageResource(iconRes);
            } else {
                Bitmap bitmap = getCategoryBitmap(item);
                if (bitmap != null) {
                    mapIcon.setVisibility(View.VISIBLE);
                    mapIcon.setImageBitmap(bitmap);
                } else {
                    mapIcon.setImageResource(R.drawable.poi_cat_all);
                }
            }
        }

        /**
         * Rank 3 forces the address icon. Type -1, icon -1 and sort order 0 together force the
         * generic icon. Otherwise the item's own icon resource is returned, which may be zero or
         * negative and sends callers to the bitmap path.
         */
        static int getCategoryIconRes(SearchResultItem item) {
            int type = item.getType();
            int kind = item.getSortOrder();
            int defaultIcon = item.getIconResource();
            int level = item.getRank();
            boolean isAddressRank = level == 3;
            boolean hasNoIcon = type == -1 && defaultIcon == -1 && (kind == 0);
            int imageId = defaultIcon;
            if (isAddressRank) {
                imageId = R.drawable.icon_search_address;
            } else if (hasNoIcon) {
                imageId = R.drawable.poi_cat_all;
            }
            return imageId;
        }

        static Bitmap getCategoryBitmap(SearchResultItem item) {
            int type = item.getType();
            int kind = item.getSortOrder();
            return loadIconBitmap(type, kind);
        }


        /**
         * Tries kind first when it is positive, then type when it is nonzero. Lookup exceptions
         * are printed and treated as no icon, so the result may be null.
         */
        public static Bitmap loadIconBitmap(int type, int kind) {
            Bitmap bitmap = null;
            if (kind > 0) {
                try {
                    bitmap = IconLoader.getIconByKindCode(kind);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bitmap == null) {
                if (type != 0) {
                    try {
                        bitmap = IconLoader.getIconByKindCode(type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        /**
         * Makes the same choice as setPoiIcon but produces a bitmap, falling back to decoding the
         * generic category icon when both earlier paths give nothing.
         */
        public static Bitmap getPoiBitmapOrDefault(Context context, SearchResultItem item) {
            Bitmap bitmap = null;
            int iconRes = getCategoryIconRes(item);
            boolean hasDefaultIcon = iconRes > 0;
            if (hasDefaultIcon) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);

            } else {
                bitmap = getCategoryBitmap(item);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_cat_all);
            }
            return bitmap;
        }
    }
}
