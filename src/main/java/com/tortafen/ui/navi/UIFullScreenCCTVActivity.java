/*
 * Shows one camera's live CCTV stream full screen. createIntent stores the id under the key that
 * readArguments reads. onCreate fetches the stream URL from WebAgent on a new thread and posts it
 * back to the UI thread, where showFrame starts an MJPEG stream and sets each decoded frame on the
 * image view. The back button finishes the activity, and onDestroy cancels the view's stream.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.json.WebAgent;
import com.tortafen.model.CameraPlusResponse;
import com.tortafen.request.CameraRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.MjpegDecoder;
import com.tortafen.utility.widget.CctvImageView;

public class UIFullScreenCCTVActivity extends BaseActivity {

    protected static String logTag = "UIFullScreenCCTVActivity";

    CctvImageView cctvImageView;
    Button backButton;
    private String cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionBar();
        loadCctvImage();
    }

    void hideActionBar() {
        getActionBar().hide();
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_full_screen_cctv;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        cctvImageView = (CctvImageView) findViewById(R.id.cctv_image);
        backButton = (Button) findViewById(R.id.btn_back_prePage);
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // Uses an empty id when the extra is absent.
        cameraId = arguments.getString("cctv_camera_id", "");
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void loadCctvImage() {
        fetchCctvInfo(this, new CameraRequest(String.valueOf(cameraId)));
    }

    public void fetchCctvInfo(final Context context, final CameraRequest req) {
        final Runnable runnable = new Runnable() {
            public void run() {
                // A blocking call made on the worker thread; a null response or URL ends the
                // thread without showing anything.
                final CameraPlusResponse cameraPlus = WebAgent.getCameraPlusJson(context, req);

                if (cameraPlus != null && cameraPlus.getUrl() != null) {
                    // View updates must happen on the UI thread, so the URL is handed back there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showFrame(cameraPlus.getUrl());
                        }
                    });
                }
            }
        };

        new Thread(runnable).start();
    }

    private void showFrame(final String videoUrl) {
        if (videoUrl == null || videoUrl.length() < 1)
            return;

        cctvImageView.load(videoUrl, R.drawable.cctv_loading, new MjpegDecoder.StreamListener() {
            @Override
            public void onFrame(final Bitmap frame) {
                BaseActivity.log("UIRouteListMapActivity", "onTmcCallback,onEachFrame");
                // Posting through runOnUiThread keeps setImageBitmap on the UI thread whatever
                // thread delivers the frame.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            cctvImageView.setImageBitmap(frame);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFirstFrame(String info) {

            }

            @Override
            public void onConnectError(boolean portError) {

            }
        });
    }

    /**
     * Pairs with readArguments: both use the "cctv_camera_id" key.
     */
    public static Intent createIntent(Context context, String cameraId) {
        Intent intent = new Intent(context, UIFullScreenCCTVActivity.class);
        intent.putExtra("cctv_camera_id", cameraId);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log(logTag, "onDestroy");
        cctvImageView.cancel();
    }
}
