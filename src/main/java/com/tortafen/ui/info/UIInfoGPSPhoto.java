/*
 * Shows, in a grid, JPEG photos from DCIM subfolders that carry EXIF location data, and opens a
 * location info screen for a tapped photo. A background AsyncTask scans the primary DCIM folder,
 * and on API level 22 and below also the DCIM folder under SECONDARY_STORAGE, adding matches to
 * photoFiles; onPostExecute then hands the list to ImageAdapter. A ViewFlipper switches between
 * the grid, blank and loading pages. The found list is kept across configuration changes through
 * onRetainCustomNonConfigurationInstance, so a recreated activity can show it without scanning
 * again.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.ImageAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class UIInfoGPSPhoto extends BaseActivity {
    GridView gridView;
    ImageAdapter photoAdapter;
    TextView hintView;
    LinearLayout loadingView;
    ViewFlipper viewFlipper;
    /**
     * Filled on the background thread by scanFolder and read on the main thread after the scan
     * ends; it is also the object retained across configuration changes.
     */
    ArrayList<File> photoFiles = new ArrayList<File>();

    /**
     * Fallback size that applies until computeThumbSize replaces it in onCreate.
     */
    int thumbSize = 200;
    final String logTag = "UIInfoGPSPhoto";
    /**
     * Child indices passed to ViewFlipper.setDisplayedChild; they must match the child order in
     * the layout.
     */
    final int pageGrid = 0;
    final int pageBlank = 1;
    final int pageLoading = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        computeThumbSize();
        // Runs before startScan so that a restored list avoids a second scan.
        restoreSavedPhotos(savedInstanceState);
        showPage(pageBlank);
        startScan();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt the thread; scanFolder's filter checks isCancelled and
        // stops adding files once it is set.
        scanTask.cancel(false);
        super.onDestroy();
    }

    private void restoreSavedPhotos(Bundle savedInstanceState) {
        // Only a recreated activity with a retained object reuses it; a failed cast leaves the
        // empty list, so a scan runs.
        if (savedInstanceState != null && getLastCustomNonConfigurationInstance() != null) {
            try {
                photoFiles = (ArrayList<File>) getLastCustomNonConfigurationInstance();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private void startScan() {
        // A null or empty list triggers a scan; an AsyncTask instance can run only once, so this
        // single scanTask scans at most once per activity.
        boolean needScanFiles = photoFiles == null || (photoFiles.size() == 0);
        if (needScanFiles) {
            scanTask.execute();
        } else {
            showPhotos(photoFiles);
        }
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_gps_photo_list);
    }

    @Override
    public void findViews() {
        super.findViews();
        gridView = (GridView) findViewById(R.id.gridview);
        hintView = (TextView) findViewById(R.id.hintText);
        loadingView = (LinearLayout) findViewById(R.id.gps_photo_loading);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    }

    @Override
    public void bindListeners() {
        // Main View, Photo item(s) clicked
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The cell's view tag is read as the photo's file path, and only locations
                // accepted by AppUtils.isInTaiwan open the info screen.
                String tagLocation = (String) view.getTag();
                boolean isPhotoValid = AppUtils.isInTaiwan(tagLocation);
                if (isPhotoValid) {
                    String photoFileName = new File(tagLocation).getName();
                    Intent intent = UIInfoLocationOrGPSPhotoInfo.createIntent(UIInfoGPSPhoto.this,
                            UIInfoLocationOrGPSPhotoInfo.class, tagLocation, photoFileName);
                    startActivity(intent);
                } else {
                    showOutOfRangeMessage();
                }
            }
        });
    }

    void showOutOfRangeMessage() {
        AppUtils.showToastResource(this, R.string.photo_gps_location_is_out_of_range);
    }

    AsyncTask<Void, Void, Void> scanTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading page covers the grid while the scan runs.
            showPage(pageLoading);
        }

        @Override
        protected Void doInBackground(Void... params) {
            scanDcimDirectory();
            scanSecondaryStorage();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showPhotos(photoFiles);

        }

    };

    void computeThumbSize() {
        DisplayMetrics dm = DeviceUtils.getDisplayMetrics(this);
        float divider = 3.1f;
        // On a 1080-pixel-wide screen: 1080 / 3.1 = 348.38, truncated to 348 pixels, slightly
        // under a third of the width.
        thumbSize = (int) (dm.widthPixels / divider);
    }

    void scanDcimDirectory() {
        File dcim = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File[] files = dcim.listFiles();
        if (files != null) {
            for (File current : files) {
                boolean isDir = current.isDirectory();
                if (isDir) {
                    // Only direct subfolders of DCIM are scanned, and those whose path contains
                    // "thumb" are skipped; files lying directly in DCIM are not examined.
                    boolean pathNeedCheck = !current.getAbsolutePath().contains(
                            "thumb");
                    if (current.exists() && pathNeedCheck) {
                        scanFolder(current);
                    }
                }
            }
        }
    }

    /**
     * grab micro SD's photos
     */
    void scanSecondaryStorage() {
        // The SECONDARY_STORAGE environment variable is read only on API level 22 and below.
        boolean needScanMicroSD = Build.VERSION.SDK_INT <= 22;
        if (needScanMicroSD) {

            String secStoragePath = System.getenv("SECONDARY_STORAGE");
            DebugHelper.logDebug(logTag, "secStorePath:" + secStoragePath);

            if (secStoragePath != null && DeviceUtils.isValidString(secStoragePath)) {
                File dcim2 = new File(secStoragePath + "/" + Environment.DIRECTORY_DCIM);

                if (dcim2 != null && dcim2.exists()) {

                    File[] files2 = dcim2.listFiles();
                    if (files2 != null) {
                        for (File current : files2) {
                            boolean isDir = current.isDirectory();
                            if (isDir) {
                                boolean pathNeedCheck = !current.getAbsolutePath().contains(
                                        "thumb");
                                if (current.exists() && pathNeedCheck) {
                                    scanFolder(current);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * listFiles is used only for its filter's side effect, and its return value is discarded.
     * Names are upper-cased so both .jpg and .JPG match, only files with readable EXIF coordinates
     * are added, and subfolders are not descended into.
     */
    void scanFolder(File currentFolder) {
        if (currentFolder.isDirectory()) {
            currentFolder
                    .listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File parent, String filename) {
                            boolean isCancel = scanTask.isCancelled();
                            if (isCancel) {
                                return false;
                            } else {
                                boolean isPhoto = filename.toUpperCase().endsWith(".JPG");
                                if (!isPhoto) {
                                    return false;
                                } else {
                                    String tagPath = parent.getAbsolutePath() + "/" + filename;
                                    @SuppressWarnings("deprecation")
                                    boolean hasExifLatLng = AppUtils.readExifLocation(tagPath) != null;
                                    if (hasExifLatLng) {
                                        photoFiles.add(new File(tagPath));
                                    }
                                    return hasExifLatLng;
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Tests the field rather than the parameter, though both callers pass the same list. The
     * adapter is created once and given new files on later calls, and an empty list shows hintView
     * as the grid's empty view.
     */
    private void showPhotos(ArrayList<File> photoFiles) {
        if (this.photoFiles != null) {
            showPage(pageGrid);
            if (photoAdapter == null) {
                photoAdapter = new ImageAdapter(this, photoFiles, R.drawable.photo_default);
                photoAdapter.setThumbSize(thumbSize);
                gridView.setAdapter(photoAdapter);
                gridView.setEmptyView(hintView);
            } else {
                photoAdapter.setFiles(photoFiles);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    public void showPage(int id) {
        viewFlipper.setDisplayedChild(id);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // While the scan is still running, null is returned, so a recreated activity rescans
        // instead of taking a partly filled list.
        if (scanTask.getStatus() == AsyncTask.Status.RUNNING) {
            return null;
        }
        return photoFiles;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.info_gps_photo;
    }

}
