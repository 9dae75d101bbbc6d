/*
 * Shows a voice help screen made of a list and two buttons. The list comes from three parallel
 * resource arrays (titles, contents, icons), which buildHelpItems packs into string maps that the
 * inner adapter reads back by key. The base activity drives setup through getLayoutId, initViews,
 * bindListeners and readIntentExtras. readIntentExtras reads the boolean that createIntent stores
 * and shows the next button only when it is true. The next button leads to the main voice screen,
 * and the common-problem button opens the FAQ page in a browser.
 */
package com.tortafen.vr.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HciVoiceHelpActivity extends BasePoiInfoActivity {

    private ListView helpList;
    HelpListAdapter adapter;

    /**
     * Mirrors the "comefromwhere" extra. HciVoiceIntroActivity passes true, which makes the next
     * button visible so the user can continue to the main voice screen.
     */
    boolean comeFromWhere = false;
    private Button nextButton;
    private Button commonProblemButton;

    private String faqUrl = "http://www.vendor.example/products-smart/faq.aspx/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Stores the flag under "comefromwhere", the same key readIntentExtras reads, so the two
     * literals must stay identical.
     */
    public static Intent createIntent(Activity activity, boolean comeFromWhere) {
        Intent intent = new Intent();
        intent.setClass(activity, HciVoiceHelpActivity.class);
        intent.putExtra("comefromwhere", comeFromWhere);
        return intent;
    }

    @Override
    public void readIntentExtras(Bundle extras) {
        super.readIntentExtras(extras);

        // With no extras at all, the next button keeps whatever visibility the layout gives it.
        if (extras != null) {
            comeFromWhere = extras.getBoolean("comefromwhere");
            if (comeFromWhere) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void initViews() {

        commonProblemButton = findViewById(R.id.btn_common_problem);
        nextButton = (Button) findViewById(R.id.btn_next);

        helpList = (ListView) findViewById(R.id.vr_help_listview);
        // The item list is built once from resources and never changes afterwards, so the adapter
        // needs no update calls.
        adapter = new HelpListAdapter(buildHelpItems());
        helpList.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing after starting the main screen removes help from the back stack, so
                // Back from the main screen does not return here.
                Intent i = new Intent(HciVoiceHelpActivity.this,
                        HciVoiceMainActivity.class);
                startActivity(i);
                finish();
            }
        });

        commonProblemButton.setOnClickListener(v -> {

            AppUtils.openUrl(this, faqUrl);

        });
    }

    /**
     * 建立幫助頁面每個分項的內容、標題及圖示
     */

    public ArrayList<HashMap<String, String>> buildHelpItems() {
        ArrayList<HashMap<String, String>> itemContentList = new ArrayList<HashMap<String, String>>();

        String[] itemTitleArray = getResources().getStringArray(
                R.array.vr_help_title);

        String[] itemContentArray = getResources().getStringArray(
                R.array.vr_help_content);

        // 設定icon_uri集合
        int[] iconArray = null;
        // Icons are read through a TypedArray because the array holds drawable references.
        // getResourceId yields 0 for any entry that is not a resource reference.
        TypedArray iconArrayResource = getResources()
                .obtainTypedArray(R.array.vr_help_icon);
        iconArray = new int[iconArrayResource.length()];
        for (int i = 0; i < iconArrayResource.length(); i++) {
            int resId = iconArrayResource.getResourceId(i, 0);
            iconArray[i] = resId;
        }
        // recycle must come after every ID has been copied into iconArray, because the TypedArray
        // may not be used once recycled.
        iconArrayResource.recycle();

        // 包裝成ArrayList傳回
        for (int i = 0; i < itemTitleArray.length; i++) {
            // The loop runs over the title count, so the content and icon arrays need at least as
            // many entries as the titles or indexing throws ArrayIndexOutOfBoundsException. For
            // example, four titles require four contents and four icons.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("item_title", itemTitleArray[i]);
            map.put("item_content", itemContentArray[i]);
            // The map holds only strings, so the drawable ID is stored as its decimal text and
            // getView parses it back with Integer.valueOf.
            map.put("item_icon", String.valueOf(iconArray[i]));
            itemContentList.add(map);
        }

        return itemContentList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_help;
    }

    /**
     * Binds the map list to rows of vr_help_item. The inflater is fetched lazily on the first
     * getView and then reused.
     */
    class HelpListAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> mItems;
        LayoutInflater inflater;

        public HelpListAdapter(ArrayList<HashMap<String, String>> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs because the list is fixed after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (inflater == null) {
                inflater = DeviceUtils.getLayoutInflater(HciVoiceHelpActivity.this);
            }

            // Every call inflates a new row without reusing convertView, and each call fills that
            // row's title, content and icon from the map at this position.
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.vr_help_item, null);
            TextView title = (TextView) layout.findViewById(R.id.vr_help_title);
            TextView content = (TextView) layout
                    .findViewById(R.id.vr_help_content);
            ImageView icon = (ImageView) layout.findViewById(R.id.vr_help_icon);
            title.setText(mItems.get(position).get("item_title").toString());
            content.setText(mItems.get(position).get("item_content").toString());
            icon.setImageResource(Integer.valueOf(mItems.get(position).get(
                    "item_icon")));
            return layout;
        }

    }
}
