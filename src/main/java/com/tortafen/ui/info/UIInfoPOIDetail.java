/*
 * Shows a POI's detail table from the parcelable mPOIDetail extra. populateDetails hides all seven
 * rows, then reveals each row whose getter returns non-null text, so a missing extra leaves the
 * table empty. It uses the row views bound in bindViews and the detail read in readIntentExtras,
 * so both must have run before onCreate calls it.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.model.PoiDetail;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class UIInfoPOIDetail extends BaseActivity {

    /**
     * Value views, each paired by position with the row in the next line that shows or hides it.
     */
    TextView timeView, restTimeView, creditCardView, urlView, introView, trafficGuideView, otherView;
    TableRow timeRow, restTimeRow, creditRow, urlRow, introRow, trafficGuideRow, otherRow;

    /**
     * Null when the extras are missing or carry no mPOIDetail; every row then stays hidden.
     */
    PoiDetail poiDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = this;

        populateDetails(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void bindViews() {
        super.bindViews();

        timeView = findViewById(R.id.detail_time);
        restTimeView = findViewById(R.id.detail_rest_time);
        creditCardView = findViewById(R.id.detail_credit_card_info);
        urlView = findViewById(R.id.detail_url);
        introView = findViewById(R.id.detail_intro);
        trafficGuideView = findViewById(R.id.detail_traffic_guide);
        otherView = findViewById(R.id.detail_other);

        timeRow = findViewById(R.id.detail_tablerow_time);
        restTimeRow = findViewById(R.id.detail_tablerow_rest_time);
        creditRow = findViewById(R.id.detail_tablerow_credit);
        urlRow = findViewById(R.id.detail_tablerow_url);
        introRow = findViewById(R.id.detail_tablerow_intro);
        trafficGuideRow = findViewById(R.id.detail_tablerow_traffic_guide);
        otherRow = findViewById(R.id.detail_tablerow_other);
    }

    @Override
    public void readIntentExtras(Bundle intent) {
        if (intent != null) {
            poiDetail = intent.getParcelable("mPOIDetail");
        }
    }

    @Override
    public void bindListeners() {

    }

    public void populateDetails(Context context) {
        // Every row starts hidden, so only the fields present in this detail appear, whatever the
        // layout's defaults are.
        timeRow.setVisibility(View.GONE);
        restTimeRow.setVisibility(View.GONE);
        creditRow.setVisibility(View.GONE);
        urlRow.setVisibility(View.GONE);
        introRow.setVisibility(View.GONE);
        trafficGuideRow.setVisibility(View.GONE);
        otherRow.setVisibility(View.GONE);

        if (poiDetail != null) {

            // Only null hides a row; an empty string still shows the row with blank text.
            if (poiDetail.getBusinessHours() != null) {
                timeView.setText(poiDetail.getBusinessHours());
                timeRow.setVisibility(View.VISIBLE);
            }
            if (poiDetail.getRestTime() != null) {
                restTimeView.setText(poiDetail.getRestTime());
                restTimeRow.setVisibility(View.VISIBLE);
            }
            if (poiDetail.getCreditCardInfo() != null) {
                creditCardView.setText(poiDetail.getCreditCardInfo());
                creditRow.setVisibility(View.VISIBLE);
            }
            if (poiDetail.getUrl() != null) {
                urlView.setText(poiDetail.getUrl());
                urlRow.setVisibility(View.VISIBLE);
            }
            if (poiDetail.getIntro() != null) {
                introView.setText(poiDetail.getIntro());
                introRow.setVisibility(View.VISIBLE);
            }
            // The transport guide is built with the context and fetched twice, once for the check
            // and once for the text.
            if (poiDetail.getTransportGuide(context) != null) {
                trafficGuideView.setText(poiDetail.getTransportGuide(context));
                trafficGuideRow.setVisibility(View.VISIBLE);
            }
            if (poiDetail.getEquipmentText() != null) {
                otherView.setText(poiDetail.getEquipmentText());
                otherRow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_poi_detail;
    }
}
