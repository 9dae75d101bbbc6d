/*
 * Shows one saved trip plan as a header over a list with one row per day of stops. The header
 * holds the title, date, copy count, day count, memo, privacy icon and member icon. onCreate wires
 * the delete and copy callbacks, resolves the plan by local or server id, then sets the title,
 * menu and views; onResume rebinds the views and sizes the header image. previewStatus picks the
 * variant: 1 offers adding the trip to the user's own list, 2 offers editing, sharing and
 * deleting, and any other value hides the action button. Copy and delete report back through
 * LifecycleListener callbacks that share one progress dialog.
 */
package com.tortafen.ui.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.LifecycleListener;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.TripManager;

import java.util.ArrayList;

public class UITripPreview extends BaseActivity {

    /**
     * Starts empty and is replaced from the intent extras; loadPlan may swap a server id for the
     * matching local planId.
     */
    String tripPlanId = "";
    /**
     * Loaded once in loadPlan. The header fields bound on each resume come from this copy, while
     * the day list is reloaded every time.
     */
    PlanSummary plan;
    ProgressDialog progressDialog;
    ListView tripListView;
    TextView tripDuringDate, memoDescribe, tripTitle, addedTimes, tripDays;
    ImageView topBackground, visibleIcon, memberIcon, memoDescribeLine;
    Button addOrEditButton;
    /**
     * Stays null until findViews inflates a header, which keeps the list from getting a second
     * header.
     */
    View headerView = null;
    /**
     * Passed to the remote delete and to the shared-plan fetch; both report progress, success and
     * failure through them.
     */
    LifecycleListener deleteCallback, copyCallback;
    int previewStatus;// 1: suggested trip 2: my trip
    /**
     * Analytics category chosen in resolveCategory from previewStatus; every trackEvent on this
     * screen uses it.
     */
    String gaCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initCallbacks runs first so the callbacks exist before any click. loadPlan must come
        // before initUi because refreshViews and bindPlanData read plan and the possibly switched
        // tripPlanId.
        initCallbacks();
        loadPlan();
        initUi();
        resolveCategory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshViews runs here as well as in initUi, so the day list is reloaded after returning
        // from the edit or day-detail screens.
        refreshViews();
        resizeHeader();
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_trip_abstract_page);
    }

    private void resolveCategory() {
        String actionTripType = getString(R.string.ga_category_abstract_trip);
        // Status 1 and 2 get their own categories; any other value keeps the general abstract-trip
        // category.
        switch (previewStatus) {
            case 1:
                actionTripType = getString(R.string.ga_category_suggest_abstract_trip);
                break;
            case 2:
                actionTripType = getString(R.string.ga_category_my_trip_abstract_trip);
                break;

        }
        gaCategory = actionTripType;
    }

    @Override
    public void findViews() {
        tripListView = (ListView) findViewById(R.id.listView);

        // In landscape the header widgets sit in the activity layout, and only the memo text and
        // its divider live in the inflated header. In portrait every header widget is read from
        // the inflated header. Either way the header is added as a non-selectable list item, so
        // day rows start at list position 1.
        Configuration conf = getResources().getConfiguration();

        // 旋轉版型
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBackground = (ImageView) findViewById(R.id.image_top_backgroud);
            memberIcon = (ImageView) findViewById(R.id.image_member_icon);

            visibleIcon = (ImageView) findViewById(R.id.image_visible_icon);
            tripTitle = (TextView) findViewById(R.id.trip_title);
            tripDuringDate = (TextView) findViewById(R.id.trip_druing_date);
            addedTimes = (TextView) findViewById(R.id.added_times);
            tripDays = (TextView) findViewById(R.id.trip_days);
            addOrEditButton = (Button) findViewById(R.id.btn_add_or_edit);

            // The null check makes repeated calls add only one header.
            if (headerView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                headerView = inflater.inflate(R.layout.trip_preview_land_header_layout, null, false);
                memoDescribe = (TextView) headerView.findViewById(R.id.memo_describe);
                memoDescribeLine = (ImageView) headerView.findViewById(R.id.memo_describe_line);
                tripListView.addHeaderView(headerView, null, false);
            }
        }
        // 一般版型
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT && headerView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.trip_preview_portrait_header_layout, null, false);
            topBackground = (ImageView) headerView.findViewById(R.id.image_top_backgroud);
            memberIcon = (ImageView) headerView.findViewById(R.id.image_member_icon);

            visibleIcon = (ImageView) headerView.findViewById(R.id.image_visible_icon);
            tripTitle = (TextView) headerView.findViewById(R.id.trip_title);
            tripDuringDate = (TextView) headerView.findViewById(R.id.trip_druing_date);
            addedTimes = (TextView) headerView.findViewById(R.id.added_times);
            tripDays = (TextView) headerView.findViewById(R.id.trip_days);
            addOrEditButton = (Button) headerView.findViewById(R.id.btn_add_or_edit);
            memoDescribe = (TextView) headerView.findViewById(R.id.memo_describe);
            memoDescribeLine = (ImageView) headerView.findViewById(R.id.memo_describe_line);
            tripListView.addHeaderView(headerView, null, false);
        }
    }

    void resizeHeader() {
        if (topBackground == null) {
            return;
        }

        // 取螢幕寬度，依據比例計算出ImageView高度
        int screenWidth = AppUtils.getDisplaySize(this).x;
        // Returns early above when no top image exists. Height is width × MAX_ROUTE_COUNT /
        // PAGE_SIZE, computed in float and truncated. In landscape the width is half the screen,
        // so a 1280-pixel-wide display gives an image 640 pixels wide.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = screenWidth / 2;
        }
        int imageHeight = (int) ((float) screenWidth * TripManager.MAX_ROUTE_COUNT / TripManager.PAGE_SIZE);

        // 將高度和寬度塞給TopBackgroundView
        topBackground.getLayoutParams().height = imageHeight;
        topBackground.getLayoutParams().width = screenWidth;
    }

    // 更新 Menu 選單
    void updateTitle() {
        int labelRes;
        // Status 1 enables only the item handled as share in onOptionsItemSelected. Status 2
        // passes the share id OR'd with the delete id. Any other status clears the menu and uses
        // the my-trip title.
        switch (previewStatus) {
            case 1:
                setMenuResId(1048576);
                labelRes = R.string.ui_name_trip_suggest;
                break;
            case 2:
                setMenuResId(1048576 | 16777216);
                labelRes = R.string.ui_name_trip_my;
                break;
            default:
                setMenuResId(0);
                labelRes = R.string.ui_name_trip_my;
                break;
        }
        getActionBar().setTitle(labelRes);
    }

    // 依行程類型繪製圓形預設頭像
    void loadUserIcon() {
        int idRes;
        if (previewStatus == 1) {
            idRes = R.drawable.user_icon_official;
        } else {
            idRes = R.drawable.user_icon_default;
        }
        Bitmap image = BitmapFactory.decodeResource(getResources(), idRes);
        // Picks the official icon for status 1 and the default icon otherwise. It then draws the
        // icon through a shader into a circle centred on the bitmap with radius half its width; a
        // 96×96 icon gives centre (48,48) and radius 48. The new ARGB_8888 bitmap starts
        // transparent, so everything outside the circle stays clear, and MIRROR tiling fills any
        // part of the circle beyond the image's height.
        Bitmap target = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(image, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        Paint paint = new Paint();
        paint.setShader(shader);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(image.getWidth() / 2, image.getHeight() / 2, image.getWidth() / 2, paint);
        memberIcon.setImageBitmap(target);
        memberIcon.setPadding(10, 10, 10, 10);
    }

    // 本人行程顯示編輯，別人行程顯示新增
    void updateActionButton() {
        // For statuses other than 1 and 2 the button is hidden and no listener is set.
        switch (previewStatus) {
            case 1:
                addOrEditButton.setText(R.string.trip_add_to_my_trip);
                addOrEditButton.setOnClickListener(addClickListener);
                break;
            case 2:
                addOrEditButton.setText(R.string.trip_edit_my_trip);
                addOrEditButton.setOnClickListener(editClickListener);
                break;
            default:
                addOrEditButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not listed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1048576:
                trackEvent(gaCategory, R.string.ga66_action_trip_click_share);
                shareTrip();
                break;
            case 16777216:
                trackEvent(gaCategory, R.string.ga67_action_trip_click_delete);
                showDeleteDialog();
                break;
        }
        return true;
    }

    void shareTrip() {
        // Reads the plan again from the store by tripPlanId. It joins name, memo and share text
        // with blank lines, turning each missing part into an empty string: name "A", no memo and
        // share text "B" give "A\n\n\n\nB".
        PlanSummary plan = TripManager.TripDataStore.getPlan(this, tripPlanId);
        String planName = plan.name == null ? "" : plan.name;
        String planDesc = (plan.parsePlan() == null || ((plan.parsePlan() != null && plan.parsePlan().desc == null)) ? "" : plan.parsePlan().desc);
        String shareString = planName + "\n\n" + planDesc+"\n\n"+(plan.parsePlan() == null || ((plan.parsePlan() != null && plan.parsePlan().planShare == null)) ? "" : plan.parsePlan().planShare);
        AppUtils.shareText(this, planName, shareString);
    }

    void setupDays(final ArrayList<ArrayList<PoiInfo>> days) {
        tripListView.setAdapter(new TripDayAdapter(days));
        tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                trackEvent(gaCategory, R.string.ga65_action_trip_click_abstract_trip);
                // The header takes list position 0, so the first day row arrives as position 1 and
                // is sent as day index 0, together with the total day count.
                Intent intent = UITripEachDayDetailInfo.createIntent(UITripPreview.this, tripPlanId, days.size(), position - 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter over the per-day POI lists; each row shows the day label, the stop path and a coupon
     * marker.
     */
    class TripDayAdapter extends BaseAdapter {

        ArrayList<ArrayList<PoiInfo>> days;
        LayoutInflater inflater;

        public TripDayAdapter(ArrayList<ArrayList<PoiInfo>> days) {
            super();
            this.days = days;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is fetched on the first row and reused for later rows.
            if (inflater == null)
                inflater = DeviceUtils.getLayoutInflater(UITripPreview.this);
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.include_trip_preview_item, null);
            ImageView coupon = (ImageView) view.findViewById(R.id.coupon);
            TextView day = (TextView) view.findViewById(R.id.day);
            TextView allPoi = (TextView) view.findViewById(R.id.all_poi);
            coupon.setVisibility(hasCoupon(position) ? View.VISIBLE : View.GONE);
            allPoi.setText(Html.fromHtml(buildStopPath(position)));
            day.setText(dayLabel(position));

            return view;
        }

        public boolean hasCoupon(int position) {
            boolean coupon = false;
            ArrayList<PoiInfo> pois = days.get(position);
            // Returns true when any stop of the day has cpType above 0; the loop still visits
            // every stop.
            for (int i = 0; i < pois.size(); i++) {
                PoiInfo poi = pois.get(i);
                if (poi.cpType > 0)
                    coupon = true;
            }
            return coupon;
        }

        public String buildStopPath(int position) {
            String path = "";

            ArrayList<PoiInfo> pois = days.get(position);
            // Joins stop names with a grey " > " as HTML, with none after the last stop. Stops A,
            // B, C give "A > B > C"; an empty day gives an empty string. getView passes the result
            // to Html.fromHtml.
            for (int i = 0; i < pois.size(); i++) {
                PoiInfo poi = pois.get(i);

                path += poi.poiName;
                if (i != pois.size() - 1)
                    path += "<font color='#AAAAAA'> > </font>";
            }
            return path;
        }

        public String dayLabel(int position) {
            // Zero-based position 0 is shown as day 1.
            return getString(R.string.trip_which_day, position + 1);
        }

    }

    @Override
    protected void onInitExtra(Bundle arguments) {
        // With no extras, tripPlanId stays empty and previewStatus stays 0. That selects the
        // default branches: no menu items, a hidden action button and the general analytics
        // category.
        boolean hasExtra = arguments != null;
        if (hasExtra) {
            tripPlanId = arguments.getString("trip_plan_id", "");
            previewStatus = arguments.getInt("trip_preview_status", 0);
        }
    }

    @Override
    public void bindListeners() {
        // Both image clicks only record analytics events under gaCategory.
        topBackground.setOnClickListener(tripPicClickListener);
        memberIcon.setOnClickListener(userPicClickListener);
    }

    View.OnClickListener tripPicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            trackEvent(gaCategory, R.string.ga62_action_trip_click_trip_pic);
        }
    };

    View.OnClickListener userPicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            trackEvent(gaCategory, R.string.ga61_action_trip_click_user_pic);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.info_trip_preview;
    }

    private void initUi() {
        updateTitle();
        refreshViews();
    }

    void initCallbacks() {
        // onStart shows the progress dialog, onPause reports success and onStop reports a
        // connection failure. progressDialog is created by whichever callback starts first and
        // keeps that title afterwards. show only runs when the dialog is not already visible.
        deleteCallback = new LifecycleListener() {

            @Override
            public void onStart() {
            	if (progressDialog == null) {
            		progressDialog = AppUtils.createCancellableProgressDialog(UITripPreview.this, R.string.trip_delete_plan,R.string.ui_dialog_body_msg_wait, null);
            	}
            	
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                }
            }

            @Override
            public void onPause() {
                // A completed delete shows a toast and closes the preview.
                Toast.makeText(UITripPreview.this, R.string.delete_plan_success, Toast.LENGTH_SHORT).show();
                finish();

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onStop() {
                Toast.makeText(UITripPreview.this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

        };

        copyCallback = new LifecycleListener() {

            @Override
            public void onStart() {
            	if (progressDialog == null) {
            		progressDialog = AppUtils.createCancellableProgressDialog(UITripPreview.this, R.string.trip_copy_plan, R.string.ui_dialog_body_msg_wait, null);
            	}
            	
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }

            @Override
            public void onPause() {
                // A completed copy shows the success dialog with the plan's name. dismiss is
                // wrapped so an IllegalArgumentException from it is printed instead of thrown.
                showCopySuccess();

                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                Toast.makeText(UITripPreview.this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        };
    }

    View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            trackEvent(gaCategory, R.string.ga64_action_trip_click_edit_trip);
            // Passes the local plan id and the plan name, with an empty third entry, to the create
            // screen.
            Intent intent = UITripCreate.createIntent(UITripPreview.this, new String[]{tripPlanId, plan.name, ""});
            startActivity(intent);
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (MemberHelper.isMember(UITripPreview.this)) {
                // 已登入導向下載該行程
                String poiName = tripTitle.getText().toString();
                // The event label is the title text currently shown in the header. The fetch runs
                // only when a network is available; otherwise a toast is shown.
                trackEvent(gaCategory, R.string.ga63_action_trip_click_add_my_trip, poiName);
                if (AppUtils.checkNetwork(UITripPreview.this)) {
                    TripManager.TripSyncTasks.fetchSharedPlan(getApplicationContext(), tripPlanId, copyCallback);
                } else
                    Toast.makeText(UITripPreview.this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();

            } else {
                // 未登入，導向登入頁
                Intent intent = UILoginMain.createLoginIntent(UITripPreview.this, 14);
                NaviSettings.TripPlanState.setTripPreviewsPlanId(UITripPreview.this, tripPlanId);
                startActivity(intent);
            }
        }
    };

    void loadPlan() {
        // The lookup tries the local id first, then the server id. On a server-id match tripPlanId
        // switches to the local planId, so share, delete and copy lookups use it. When neither
        // matches, the trip main page is opened and the preview closes.
        plan = TripManager.TripDataStore.getPlan(this, tripPlanId);

		if (plan == null) {
			plan = TripManager.TripDataStore.getPlanByServerId(this, tripPlanId);
			if (plan == null) {
				openMainPage();
			} else {
				tripPlanId = plan.planId;
			}
		}

    }

    void refreshViews() {
        if (plan == null)
            openMainPage();

        // 依據行程類型更新按鈕文字
        updateActionButton();

        // The default circular icon is drawn before bindPlanData, which may start loading the
        // member's own image into the same view.
        loadUserIcon();
        bindPlanData();
    }

    void bindPlanData() {
        // A null result becomes an empty list before setupDays, so the adapter never holds null.
        ArrayList<ArrayList<PoiInfo>> days = com.tortafen.utility.TripManager.loadSortedPois(this, tripPlanId);

        if (plan != null) {
            tripTitle.setText(plan.name);
            String formatTime = FormatUtil.formatDate(plan.updateTimeUtcReal, true);
            tripDuringDate.setText(formatTime);
            addedTimes.setText(String.valueOf(plan.copies));
            tripDays.setText(getString(R.string.trip_trip_days_of_plan, countDays(days)));

            // The memo text and its divider are hidden when the parsed plan, its desc or the text
            // itself is missing or empty.
            if ((plan.parsePlan() != null && plan.parsePlan().desc != null) && !plan.parsePlan().desc.isEmpty()) {
                memoDescribe.setText(plan.parsePlan().desc);
            } else {
                memoDescribe.setVisibility(View.GONE);
                memoDescribeLine.setVisibility(View.GONE);
            }

            // 隱私設定
            boolean isPrivate = plan.parsePlan() != null && plan.parsePlan().status == 0;
            // Only a parsed plan with status 0 counts as private; when parsePlan returns null, the
            // public icon is shown.
            if (isPrivate) {
                visibleIcon.setImageResource(R.drawable.icon_private);
            } else {
                visibleIcon.setImageResource(R.drawable.icon_public);
            }

            // 會員頭像
            if (plan.parsePlan() != null && plan.parsePlan().userImage != null && !plan.parsePlan().userImage.isEmpty()) {
                ImageLoadTask imageLoader = new ImageLoadTask(this, memberIcon, plan.parsePlan().userImage);
                imageLoader.enableCircleCrop();
                imageLoader.execute();

                // For status 1 the view background is cleared once a member image load starts.
                if (previewStatus == 1) {
                    memberIcon.setBackgroundResource(0);
                }
            }

            // 行程背景圖片
            String tripBgUrl = plan.planImageUrl;
            // Without a non-empty URL the top image keeps its layout default.
            if (tripBgUrl != null && (!tripBgUrl.isEmpty())) {
                new ImageLoadTask(this, topBackground, tripBgUrl).execute();
            }

        }

        if (days == null)
            days = new ArrayList<ArrayList<PoiInfo>>();

        setupDays(days);
    }

    int countDays(ArrayList<ArrayList<PoiInfo>> days) {
        int planDays = plan.planDays;
        // Uses the stored planDays. When that is 0 but the first day has stops, it shows 1:
        // planDays 0 with three stops on day one gives 1.
        if (plan.planDays == 0 && (days != null && (days.get(0) != null && days.get(0).size() > 0))) {
            planDays = 1;
        }

        return planDays;
    }

    void openMainPage() {
        // The empty preview closes here, so the later refreshViews calls open the main page no more.
        if (isFinishing())
            return;
        // previewStatus is passed as the main screen's initial page index.
        startActivity(UiTripMain.createIntent(this, previewStatus));
        finish();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug(logTag2, "Plan id:" + tripPlanId);
        }
    }

    // 刪除我的清單行程
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        PlanSummary plan =com.tortafen.utility.TripManager.TripDataStore.getPlan(this, tripPlanId);
        builder.setTitle(getResources().getString(R.string.trip_delete_plan_title));
        // The message shows the plan name only when the plan is found.
        if (plan != null)
            builder.setMessage(plan.name);
        builder.setPositiveButton(getResources().getString(R.string.trip_delete_plan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Plans whose id starts with this prefix are deleted from local storage only, and
                // the preview closes at once. Other plans go through removePlanRemotely, whose
                // result arrives through deleteCallback.
                if (tripPlanId.startsWith("temp_crate_plan_id")){
                    ArrayList<String> planIds = new ArrayList<String>();
                    planIds.add(tripPlanId);
                    com.tortafen.utility.TripManager.TripDataStore.deletePlanIds(UITripPreview.this, planIds);
                    finish();
                }else
                    TripManager.TripSyncTasks.removePlanRemotely(getApplicationContext(), tripPlanId, deleteCallback);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int before) {
            }
        });
        builder.show();
    }

    // 複製他人行程提示
    private void showCopySuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Looks the plan up again by tripPlanId to put its name into the message.
        PlanSummary plan = com.tortafen.utility.TripManager.TripDataStore.getPlan(this, tripPlanId);
        builder.setMessage(getString(R.string.trip_copy_plan_success, plan.name));
        builder.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.show();
    }

	public static Intent createIntent(Activity activity, String planId,
			int previewState) {
		Intent intent = new Intent(activity, UITripPreview.class);
		// These extra keys match the ones read in onInitExtra.
		intent.putExtra("trip_plan_id", planId);
		intent.putExtra("trip_preview_status", previewState);
		return intent;
	}

}
