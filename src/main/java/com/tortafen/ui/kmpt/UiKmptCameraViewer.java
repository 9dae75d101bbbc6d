/*
 * Shows the CCTV cameras for one node one at a time, with left and right buttons to step through
 * them. loadCameras runs from onCreate and requests the camera list in the background. It asks by
 * node when kmptType is 0 and by node city otherwise, using the nodeId and kmptType that
 * readArguments takes from the extras. When the result arrives, the flipper switches between its
 * content child and its failure child, the index resets to 0, and updateView shows the camera's
 * name and starts its stream in cctvImage. The buttons change currentIndex and call updateView
 * again, and a missing or empty list closes the screen.
 */
package com.tortafen.ui.kmpt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.naviking.std.R;
import com.tortafen.json.WebAgent;
import com.tortafen.request2.NodeRequest;
import com.tortafen.response.road.CameraResponse;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.MjpegDecoder;
import com.tortafen.utility.widget.CctvImageView;

public class UiKmptCameraViewer extends BaseActivity{

    /**
     * Node whose cameras are requested, set by readArguments from the "cameraViewerNodeId" extra.
     */
    int nodeId;
    CameraResponse cameras;
    ViewFlipper viewFlipper;
    CctvImageView cctvImage;

    ImageView leftButton;
    ImageView rightButton;
    /**
     * Position of the shown camera in cameras.getCameras(); updateView clamps it to 0..size-1.
     */
    int currentIndex;

    TextView nameLabel;

    /**
     * 0 selects the by-node camera request, and any other value selects the by-city request.
     */
    int kmptType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCameras();
    }

    @Override
    public void bindViews() {
        super.bindViews();
        cctvImage = (CctvImageView) findViewById(R.id.cctv_image);
        leftButton = (ImageView) findViewById(R.id.btnLeft);
        rightButton = (ImageView) findViewById(R.id.btnRight);
        nameLabel = (TextView) findViewById(R.id.txtCameraName);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    }

    @Override
    public void setListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
    }

    void showPrevious() {
        // The buttons do nothing until the request has stored a list.
        if(cameras == null) return;

        currentIndex--;
        updateView();
    }

    void showNext() {
        if(cameras == null) return;

        currentIndex++;
        updateView();
    }

    private void loadCameras() {
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                return requestCameras(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult( (CameraResponse) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Runs on the background thread and stores the response in cameras as well as
            // returning it, so updateView reads the same list.
            protected CameraResponse requestCameras(Object... params) {
                NodeRequest request = new NodeRequest(nodeId);
                if(kmptType == 0)
                    cameras = WebAgent.KmptApi.getKmptCctvByNode(getApplicationContext(), request);
                else
                    cameras = WebAgent.KmptApi.getKmptCctvByNodeCity(getApplicationContext(), request);
                return cameras;
            }

            // A null response shows flipper child 1, and any other response shows child 0. Either
            // way updateView runs, and with no list it shows the failure toast and finishes.
            protected void handleResult(CameraResponse response) {
                super.onPostExecute(response);

                if(response == null)
                    viewFlipper.setDisplayedChild(1);
                else
                    viewFlipper.setDisplayedChild(0);

                currentIndex = 0;
                updateView();
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    void updateView() {
        
        // With no camera to show, the screen reports the failed request and closes itself.
        if(cameras == null || cameras.getCameras() == null || cameras.getCameras().isEmpty() ) {
            AppUtils.showToast(this, getString(R.string.web_request_fail));
            finish();
            return;
        }

        final int max = cameras.getCameras().size();
        final int min = 0;
        final int maxIndex = max - 1;

        leftButton.setEnabled(true);
        rightButton.setEnabled(true);

        // Enabling is decided from the index before clamping. With 3 cameras, max is 3 and
        // maxIndex is 2: index 0 disables left, index 2 disables right, and index 1 leaves both
        // on.
        if(currentIndex == min) leftButton.setEnabled(false);
        if(currentIndex == maxIndex) rightButton.setEnabled(false);

        // Keeps the index inside 0..max-1. With three cameras, 3 becomes 2 and -1 becomes 0.
        if(currentIndex <= min) currentIndex = 0;
        else if(currentIndex >= max) currentIndex = maxIndex;

        CameraResponse.Camera camera = cameras.getCameras().get(currentIndex);
        String cameraName = camera.getName();
        camera.getId();

        nameLabel.setText(cameraName);

        loadImage(camera.getUrl());
    }

    void loadImage(String url) {
        // Each call starts a new load of the given stream URL, with the loading drawable shown
        // until frames arrive.
        cctvImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cctvImage.load(url, R.drawable.cctv_loading, new MjpegDecoder.StreamListener(){

			@Override
			public void onFirstFrame(String url) {
                // do nothing
			}

			@Override
			public void onConnectError(boolean success) {
                // do nothing
			}

			@Override
			public void onFrame(final Bitmap bitmap) {
				// Frames come through the listener, so each bitmap is posted to the UI thread
				// before the view is touched.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							cctvImage.setImageBitmap(bitmap);
						} catch(OutOfMemoryError oom) {
							oom.printStackTrace();
						}
					}
				});
			}});
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // Without extras, nodeId stays 0 and kmptType keeps its default of 0.
        if(bundle == null) return;

        nodeId = bundle.getInt("cameraViewerNodeId");
        kmptType = bundle.getInt("kmpt_type", 0);
    }

    /**
     * Same as createIntentWithType with type 0, which selects the by-node request.
     */
    public static Intent createIntent(Context context, int nodeId) {
        Intent i = new Intent(context, UiKmptCameraViewer.class);
        i.putExtra("cameraViewerNodeId", nodeId);
        i.putExtra("kmpt_type", 0);

        return i;
    }

    public static Intent createIntentWithType(Context context, int nodeId, int kmptType) {
        Intent i = new Intent(context, UiKmptCameraViewer.class);
        i.putExtra("cameraViewerNodeId", nodeId);
        i.putExtra("kmpt_type", kmptType);

        return i;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_camera_viewer;
    }
}
