/*
 * Shows the detail page for one coupon picked from the list screen. It first fills the header from
 * the list-level summary record (couponData), then fetches the full record (cpData) in the
 * background using the summary's id. That record fills the body, the use button and a
 * distance-sorted list of places where the coupon applies. Both records survive recreation through
 * the saved-state bundle, and a configuration change re-inflates the layout and rebinds from them
 * without a new request. Pressing the use button sets pendingRefresh, so on return the record is
 * fetched again quietly, only the use button is redrawn, and a broadcast tells the list screen to
 * reload.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.caller.ApiLauncher;
import com.tortafen.api.error.ApiException;
import com.tortafen.api.error.ParameterException;
import com.tortafen.api.error.ResponseException;
import com.tortafen.json.WebAgent;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.CouponListResult.Coupon;
import com.tortafen.model.CouponResponse;
import com.tortafen.model.PoiItem;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.ImageLoadTask;

import java.util.ArrayList;

public class UIInfoCoupon extends BaseActivity {

    protected static String logTag = UIInfoCoupon.class.getSimpleName();

    Button poiListSpaceButton;

    TextView noDataText;
    FrameLayout frameLayout;
    ProgressBar progressBar;
    LinearLayout poiListLayout;
    ImageView couponImage;
    ImageView tagImage;// LK、實體券
    TextView titleText;
    TextView marketingTitleText;
    TextView nameText;
    View divider;
    TextView priceMsgText;
    TextView contentText;
    TextView noteText;
    TextView timeText;
    Button useButton;
    TextView detailsText;
    TextView precautionsText;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    public String category;

    final int NO_VALUE = -1;	// no selected item

    /**
     * Summary record from the list screen; its id keys the detail request, and its fields fill the
     * header before the detail arrives.
     */
    CouponListResult.Coupon couponData;
    /**
     * Full record from the detail request; null until that request succeeds, and the click
     * handlers and share do nothing while it is null.
     */
    CouponResponse.Coupon cpData;

    /**
     * Places for this coupon, sorted by distance; replaced by each loadPoiList call.
     */
    ArrayList<PoiItem> poiList;

    int selectedIndex;

    /**
     * True from the moment the use button hands off to the launcher until the next detail response
     * is handled. While true, fetches run without the loading or no-data views, and a successful
     * one only redraws the use button.
     */
    boolean pendingRefresh = false;

    /**
     * Builds the intent that opens this page; the summary travels under the "CouponData" key, the
     * same key onSaveInstanceState writes and restoreState reads.
     */
    public static Intent createIntent(Context context, CouponListResult.Coupon coupon) {
        Intent intent = new Intent(context, UIInfoCoupon.class);
        intent.putExtra("CouponData", coupon);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore both records when the activity is being recreated.
        if (savedInstanceState != null) {
            couponData = (Coupon) savedInstanceState.getParcelable("CouponData");
            cpData = (CouponResponse.Coupon) savedInstanceState.getParcelable("cpData");
        }

        // With both records at hand the page is rebuilt with no request: header from the summary,
        // body from the saved detail.
        if (couponData != null && cpData != null) {// 使用保存的資料
            this.loadAnimations();
            initCategory();
            handleCpData(couponData);
            applyCpData(cpData);
        }
        else {// 無保存資料時重新取得
            // Otherwise only the header can be drawn now; loadCoupon reads couponData.id on the
            // worker thread, so couponData must be non-null here.
            this.loadAnimations();
            handleCpData(couponData);
            loadCoupon();
            initCategory();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each record is saved when present. onCreate reuses saved state only when
        // both are present, and otherwise fetches again.
        if (couponData != null) {
            outState.putParcelable("CouponData", couponData);
        }
        if (cpData != null) {
            outState.putParcelable("cpData", cpData);
        }
    }

    private void initCategory() {
        category = getString(R.string.ga_category_coupon);
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_event_coupon_page);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is inflated anew, so every view field must be looked up again and every
        // listener reattached before any binding, or the fields would still point at the old
        // views.
        setContentView(getLayoutId());
        findViews();
        setListeners();
        handleCpData(couponData);
        // Without a detail record there is nothing more to rebind; a request still running binds
        // into the new views when it completes, because the fields now hold them.
        if (cpData != null) {
            bindCpData();
            loadPoiList();
            showState(301);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same numeric id is checked in onOptionsItemSelected to start sharing.
        OptionMenuHelper.populateMenu(menu, 1048576);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 1048576) {// 分享
            sendGaEvent(category, R.string.ga53_action_coupon_click_share);
            share();
        }
        return true;
    }

    @Override
    public void findViews() {
        super.findViews();
        poiListSpaceButton = (Button) findViewById(R.id.coupon_poi_list_space);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout_view);
        noDataText = (TextView) findViewById(R.id.no_data);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_loading);
        tagImage = (ImageView) findViewById(R.id.coupon_tag);
        couponImage = (ImageView) findViewById(R.id.coupon_image);
        titleText = (TextView) findViewById(R.id.coupon_title);
        marketingTitleText = (TextView) findViewById(R.id.coupon_marketing_title);
        nameText = (TextView) findViewById(R.id.coupon_name);
        divider = findViewById(R.id.coupon_line);
        priceMsgText = (TextView) findViewById(R.id.coupon_price_msg);
        contentText = (TextView) findViewById(R.id.coupon_content);
        noteText = (TextView) findViewById(R.id.coupon_note);
        timeText = (TextView) findViewById(R.id.coupon_time);
        useButton = (Button) findViewById(R.id.coupon_use_btn);
        poiListLayout = (LinearLayout) findViewById(R.id.coupon_poi_list);
        detailsText = (TextView) findViewById(R.id.coupon_details);
        precautionsText = (TextView) findViewById(R.id.coupon_precautions);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            couponData = (Coupon) savedInstanceState.getParcelable("CouponData");
        }
    }

    @Override
    public void setListeners() {
        // Opens the detail image URL in whatever app handles ACTION_VIEW; nothing happens while
        // the detail is missing or has no image URL.
        detailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cpData != null) {
                    if (isNotEmpty(cpData.getImageUrl())) {
                        sendGaEvent(category, R.string.ga51_action_coupon_click_coupon_detail);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpData.getImageUrl()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });

        // Opens the precautions page, handing it the full detail record.
        precautionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cpData != null) {
                    sendGaEvent(category, R.string.ga52_action_coupon_click_attention);

                    Intent intent = UIInfoCouponPrecautions.createIntent(UIInfoCoupon.this, cpData);
                    startActivity(intent);
                }
            }
        });

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A btnType of zero or less means the coupon has no action, so the click is
                // ignored.
                if (cpData != null && cpData.btnType > 0) {
                    DebugLog.logDebug(logTag, "mCPData.cpid:"+cpData.cpId);
                    try {
                        pendingRefresh = true;  // 當使用native報表後，按下返回鍵強制更新一次優惠資料
                        ApiLauncher.launchCoupon(UIInfoCoupon.this, String.valueOf(cpData.cpId));
                    }
                    catch (ApiException e) {
                        e.printStackTrace();
                        // A failed launch leaves the page unchanged, so no refetch is wanted on
                        // return; the exception's message is shown as a toast.
                        pendingRefresh = false;
                        Toast.makeText(UIInfoCoupon.this, String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                    }
                    catch (ParameterException e) {
                        e.printStackTrace();
                        // ParameterException leads to the not-installed dialog, whose click action
                        // opens the store listing for the package named here.
                        DialogUtils.showNotInstalledDialog(UIInfoCoupon.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppUtils.openPlayStore(UIInfoCoupon.this, "com.tortafen.localkingfun.tw");
                            }
                        });
                    }
                    catch (ResponseException e) {
                        e.printStackTrace();
                        // ResponseException leads to the version-not-supported dialog instead.
                        DialogUtils.showVersionNotSupportDialog(UIInfoCoupon.this);
                    }
                }
            }
        });
    }

    /**
     * Fills the header from the list-level summary, which is available before the detail request
     * returns. A null summary leaves the views untouched. Each optional text view is hidden when
     * its value is empty, and the store name hides its divider along with it.
     */
    public void handleCpData(Coupon couponData) {
        if (couponData != null) {
            if (!couponData.picUrl.isEmpty()) {// 取得大圖圖片
                String url = couponData.picUrl;

                ImageLoadTask task = new ImageLoadTask(UIInfoCoupon.this, couponImage, url);
                task.showCachedImage();
                task.execute();
            }

            if (isNotEmpty(couponData.title)) {
                titleText.setText(couponData.title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }

            if (isNotEmpty(couponData.marketingTitle)) {
                marketingTitleText.setText(couponData.marketingTitle);
                marketingTitleText.setVisibility(View.VISIBLE);
            } else {
                marketingTitleText.setVisibility(View.GONE);
            }

            if (isNotEmpty(couponData.storeName)) {
                nameText.setText(couponData.storeName);
                nameText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                nameText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            timeText.setText(couponData.getPeriodText());

            // Type picks the tag: 2 shows the shop tag, 1 the lk tag, and 3 or any other value
            // hides it. bindCpData later replaces this tag based on the detail's member flag.
            int type = couponData.type;
            if (type == 2) {
                tagImage.setImageResource(R.drawable.coupon_shop);
                tagImage.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                tagImage.setImageResource(R.drawable.coupon_lk);
                tagImage.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                tagImage.setVisibility(View.GONE);
            } else {
                tagImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the detail record for couponData.id on a background thread and passes it on through
     * onCpLoaded. Without a network connection it returns at once, leaving the views and
     * pendingRefresh as they are.
     */
    public void loadCoupon() {
        if (!AppUtils.checkNetwork(this)) {
            return;
        }

        AsyncTask<Void, Void, CouponResponse> task = new AsyncTask<Void, Void, CouponResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A refresh keeps the current content on screen instead of switching to the
                // spinner.
                if (!pendingRefresh) {
                    showState(300);
                }
            }

            @Override
            protected CouponResponse doInBackground(Void... voids) {
                return WebAgent.getCpContent(UIInfoCoupon.this, Integer.toString(couponData.id));
            }

            @Override
            protected void onPostExecute(CouponResponse mCPResponse) {
                super.onPostExecute(mCPResponse);
                onCpLoaded(mCPResponse);
            }

            protected void onCpLoaded(CouponResponse mCPResponse) {
                // A null response, or one without a coupon, counts as no data; during a refresh it
                // is ignored and the old content stays.
                if (mCPResponse != null && mCPResponse.getCoupon() != null) {
                    cpData = mCPResponse.getCoupon();
                    applyCpData(cpData);
                } else if (!pendingRefresh) {
                    showState(302);
                }

                // Reset here as well, since the failure branch never passes through applyCpData.
                pendingRefresh = false;
            }
        };
        task.execute();
    }

    /**
     * Chooses between a full bind and a button-only update. After a use, the header, body and
     * place list are already shown, so only the use button, whose icon and text come from the new
     * record, is redrawn. For example, onRestart with pendingRefresh true refetches, and a
     * non-null result reaches only updateUseButton.
     */
    private void applyCpData(CouponResponse.Coupon couponData) {
        if (couponData != null) {
            if (pendingRefresh) {
                updateUseButton();
            } else {
                bindCpData();
                loadPoiList();
                showState(301);
            }
        }
        else if (!pendingRefresh){
            showState(302);
        }

        // Cleared once read, so the next fetch is treated as a normal load.
        pendingRefresh = false;
    }

    /**
     * Binds the body from cpData, which must be non-null. The member flag decides whether the use
     * button shows, and it overrides the tag image set by handleCpData.
     */
    private void bindCpData() {
        if (cpData.isForMember()) {
            updateUseButton();

            if (tagImage != null) {
                tagImage.setImageResource(R.drawable.coupon_lk);
                tagImage.setVisibility(View.VISIBLE);
            }

            // INVISIBLE hides the space button but keeps its room in the layout; the non-member
            // branch uses GONE, which releases that room.
            poiListSpaceButton.setVisibility(View.INVISIBLE);
        } else {
            useButton.setVisibility(View.GONE);
            selectedIndex = NO_VALUE;

            if (tagImage != null) {
                tagImage.setImageResource(R.drawable.coupon_shop);
                tagImage.setVisibility(View.VISIBLE);
            }

            poiListSpaceButton.setVisibility(View.GONE);
        }

        // When content is empty this view keeps whatever visibility it already had.
        if (contentText != null && isNotEmpty(cpData.content)) {
            contentText.setText(cpData.content);
            contentText.setVisibility(View.VISIBLE);
        }

        // The note field decides visibility, while the text shown comes from getContentText.
        if (noteText != null && isNotEmpty(cpData.note)) {
            noteText.setText(cpData.getContentText());
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }

        if (detailsText != null && isNotEmpty(cpData.getImageUrl())) {
            detailsText.setVisibility(View.VISIBLE);
        } else {
            detailsText.setVisibility(View.GONE);
        }

        if (priceMsgText != null && isNotEmpty(cpData.getPriceMsg())) {
            priceMsgText.setText(cpData.getPriceMsg());
            priceMsgText.setVisibility(View.VISIBLE);
        } else {
            priceMsgText.setVisibility(View.GONE);
        }
    }

    /**
     * Icon resource and label both come from the detail record, so a record refetched after use
     * can change both.
     */
    private void updateUseButton() {
        int btnResId = cpData.getButtonIcon();

        useButton.setBackgroundResource(btnResId);
        useButton.setText(cpData.getButtonText());
        useButton.setVisibility(View.VISIBLE);
    }

    public void loadAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    public void loadPoiList() {
        // Starts from an empty list; the sorted result replaces it and may itself be null, in
        // which case the section is hidden just as for an empty one.
        poiList = new ArrayList<>();

        if (cpData != null) {
            poiList = PoiItem.sortByDistance(this, cpData.getPoiList());

            if (poiList != null && poiList.size() > 0) {
                populatePoiList(poiList);
                poiListLayout.setVisibility(View.VISIBLE);
            }
            else {
                poiListLayout.setVisibility(View.GONE);
            }
        }
        else {
            poiListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the old rows first so a rebind does not duplicate them. A NullPointerException while
     * building any row hides the whole section, including rows already added.
     */
    private void populatePoiList(ArrayList<PoiItem> searchList) {
        poiListLayout.removeAllViews();

        try {
            for (int i = 0; i < searchList.size(); i++) {
                poiListLayout.addView(createPoiItemView(searchList.get(i), i));
            }

            poiListLayout.setVisibility(View.VISIBLE);

        } catch (NullPointerException e) {
            poiListLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Inflates one place row. i is the zero-based position and is shown one-based, so the first
     * place reads 1. Each text field is filled only if the row layout contains it.
     */
    public View createPoiItemView(final PoiItem poi, int i) {
        final View view = LayoutInflater.from(UIInfoCoupon.this).inflate(R.layout.listitem_coupon_poi, null);

        view.setMinimumHeight(10);

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.item_poi_layout);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (poi == null) return;
                openPoi(poi);
            }
        });

        FrameLayout indexBg = (FrameLayout)view.findViewById(R.id.item_poi_index_bg);
        TextView indexText = (TextView)view.findViewById(R.id.item_poi_index);
        TextView nameText = (TextView)view.findViewById(R.id.item_poi_name);
        TextView addressText = (TextView)view.findViewById(R.id.item_poi_address);
        RatingBar ratingBar = (RatingBar)view.findViewById(R.id.item_poi_ratingbar);
        TextView openHoursText = (TextView)view.findViewById(R.id.item_poi_count);
        TextView categoryText = (TextView)view.findViewById(R.id.item_poi_category);
        TextView distText = (TextView)view.findViewById(R.id.item_poi_dist);

        indexText.setText(String.valueOf(i+1));
        indexBg.setVisibility(View.VISIBLE);

        if (nameText != null)
            nameText.setText(poi.getFullAddress());

        if (ratingBar != null)
            ratingBar.setRating(poi.rating);

        if (openHoursText != null) {
            String countFormat = getString(R.string.ui_coupon_comment_count);
            openHoursText.setText(String.format(countFormat, poi.openHours));
        }

        if (addressText != null)
            addressText.setText(poi.getPhoneOrCoords());

        if (categoryText != null)
            categoryText.setText(poi.getCategoryPath());

        // Distance text is set only when both coordinates are positive, so a place with a zero
        // coordinate keeps the layout's default text.
        if (distText != null && poi.lon > 0 && poi.lat > 0)
            distText.setText(poi.getDistanceText(this));

        return view;
    }

    /**
     * A place whose remark name is found by PoiSearch.searchByName opens by name alone. When the
     * search finds nothing, the intent is marked as WGS84 and also carries the coupon's place
     * data.
     */
    public void openPoi(PoiItem poi) {
        String remarkName = poi.getRemarkText();
        boolean wgs84 = !isPoiAvailable(remarkName);

        Intent poiInfoIntent = BasePoiInfoActivity.IntentFactory
            .createNdbIntentByName(this, UIInfoPOIInfo.class, remarkName);

        if (wgs84) {
            poiInfoIntent = BasePoiInfoActivity.IntentFactory.markWgs84Intent(
                BasePoiInfoActivity.IntentFactory.putCouponInfo(poiInfoIntent, poi));
        }

        startActivity(poiInfoIntent);
    }

    /**
     * True when the name search returns at least one item, as judged by hasItems.
     */
    public boolean isPoiAvailable(String name) {
        return hasItems(PoiSearch.searchByName(name));
    }

    /**
     * Shares the title and detail text; does nothing before the detail has loaded.
     */
    void share() {
        if (cpData != null) {
            AppUtils.shareText(this, cpData.getDisplayTitle(), cpData.getDetailText(this));
        }
    }

    /**
     * Switches among three states, 300, 301 and 302, as the inline comments mark. The fade
     * animations come from loadAnimations, which must have run first. Any other value changes
     * nothing.
     */
    public void showState(int state) {
        switch (state) {
            case 300:// 載入中
                frameLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 301:// 顯示資料
                progressBar.setVisibility(View.GONE);
                progressBar.startAnimation(fadeOutAnimation);
                noDataText.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.startAnimation(fadeInAnimation);
                break;
            case 302:// 無資料
                progressBar.setVisibility(View.GONE);
                progressBar.startAnimation(fadeOutAnimation);
                frameLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.startAnimation(fadeInAnimation);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pendingRefresh) {
            loadCoupon();

            Intent intent = new Intent();
            intent.setAction("broadcast_update_coupon");
            sendBroadcast(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_coupon_info;
    }
}
