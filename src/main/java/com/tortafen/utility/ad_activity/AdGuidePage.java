package com.tortafen.utility.ad_activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tortafen.naviking.std.R;

/**
 * Introduces the voice theme ad once (UIHome opens it while the ad runs); the button closes it.
 */
public class AdGuidePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_guide_page);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
