/*
 * A grid adapter that shows one square thumbnail per file and loads each on an AsyncTask. getView
 * records in viewPaths which path a recycled ImageView was last bound to, keyed by the view's hash
 * code. Each task checks that record before decoding and again before displaying, so a task whose
 * view has moved on to another file leaves it alone. The record is shared between the UI thread
 * and background threads, so every access to it holds the adapter's lock.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortafen.utility.widget.ThumbnailLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {

    /**
     * These shared decode settings use 16-bit RGB_565 pixels and purgeable input; sampledOptions
     * copies these three flags into each per-file options object.
     */
    static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    Context context;
    ArrayList<File> files;
    /**
     * Maps each view's hash code, as a string, to the last path bound to that view. Entries are
     * overwritten on rebinding and emptied only by clearViewPaths.
     */
    HashMap<String, String> viewPaths;

    String tag = "ImageAdapter";

    int placeholderRes = -1;
    /**
     * Cell side in pixels, which is also the target size for sampling and cropping; the default is
     * 150.
     */
    int thumbSize = 150;
    int thumbPadding = 30;

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.outWidth = 500;
        decodeOptions.outHeight = 500;
    }

    public ImageAdapter(Context context, ArrayList<File> files, int placeholderRes) {

        this.context = context;
        this.placeholderRes = placeholderRes;


        setFiles(files);
        clearViewPaths();
    }

    public void setFiles(ArrayList<File> files) {

        this.files = files;
    }

    /**
     * Creates the map on first use and empties it afterwards, under the adapter lock.
     */
    synchronized void clearViewPaths() {

        if (viewPaths == null)
            viewPaths = new HashMap<String, String>();
        else
            viewPaths.clear();
    }

    /**
     * Affects cells created and thumbnails decoded after the call; existing cells keep their
     * layout parameters.
     */
    public void setThumbSize(int thumbSize) {

        this.thumbSize = thumbSize;
    }

    @Override
    public int getCount() {

        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The placeholder is shown before any load, so a recycled cell never displays its previous
        // file's thumbnail.
        String path = files.get(position).getAbsolutePath();

        View view = obtainView(convertView);

        // For a missing file no task is started; the cell is rebound to the placeholder.
        boolean fileExits = new File(path).exists();

        if (fileExits) {

            ImageView imageView = (ImageView) view;
            setTagPath(imageView, path);

            // Recording the path before the task starts lets tasks started earlier for this view
            // see that it has been rebound.
            putViewPath(imageView, path);
            setPlaceholder(imageView, path);
            startLoading(imageView, path);
        } else {
            setTagPath((ImageView) view, path);
            putViewPath((ImageView) view, path);
            setPlaceholder((ImageView) view, path);
        }

        return view;
    }

    void setTagPath(ImageView view, String path) {

        view.setTag(path);
    }

    void setPlaceholder(ImageView view, String path) {

        view.setImageResource(placeholderRes);
    }

    synchronized void putViewPath(ImageView view, String path) {

        viewPaths.put(String.valueOf(view.hashCode()), path);
    }

    void startLoading(ImageView view, String path) {

        BitmapWorkerTask task = new BitmapWorkerTask(view, path);
        task.execute();
    }

    /**
     * Recycled views are reused as they are, and new ones get a square cell of thumbSize.
     */
    View obtainView(View targetView) {

        if (targetView == null) {

            targetView = new ImageView(context);
            targetView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
        }

        return targetView;
    }

    /**
     * Reads only the image bounds, then picks the largest power-of-two sample that keeps both
     * sides at least thumbSize. For a 4000x3000 image at 150, the halved sizes 2000x1500,
     * 1000x750, 500x375 and 250x187 all pass but 125x93 does not, so the sample is 16 and the
     * decode is 250x187. If no size is reported, the loop never runs and the sample stays 1.
     */
    private BitmapFactory.Options sampledOptions(String path) {

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeOptions.inPreferredConfig;
        options.inPurgeable = decodeOptions.inPurgeable;
        options.inInputShareable = decodeOptions.inInputShareable;

        // The target is at least 1, so the loop ends once the divided sides drop below 1.
        int target = Math.max(thumbSize, 1);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= target && bounds.outHeight / (sample * 2) >= target)
            sample *= 2;
        options.inSampleSize = sample;
        return options;
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

        String taskTag = "BitmapWorkerTask";

        /**
         * Weak, so a pending task does not keep a discarded cell alive; a cleared reference skips
         * both decoding and display.
         */
        private final WeakReference<ImageView> imageRef;
        public String path = null;

        public BitmapWorkerTask(ImageView imageView, String path) {

            imageRef = new WeakReference<ImageView>(imageView);
            this.path = path;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap bitmap = decodeThumbnail(params);

            return bitmap;
        }

        /**
         * Skips decoding when the view was rebound before the task ran. It prefers the EXIF
         * thumbnail; otherwise it decodes a subsampled bitmap and center-crops it to thumbSize.
         * Running out of memory is caught and yields null, which displayBitmap ignores.
         */
        protected Bitmap decodeThumbnail(Void... c) {

            Bitmap bitmapToUse = null;

            if (isSameTarget(imageRef.get(), path)) {

                try {
                    bitmapToUse = ThumbnailLoader.extractExifThumbnail(path);

                    if(bitmapToUse == null) {
                        //thumb nail wasn't exit in image inf , and will cause oom issue
                       Bitmap mBitmap = BitmapFactory.decodeFile(path, sampledOptions(path));
                        bitmapToUse = ThumbnailUtils.extractThumbnail(mBitmap, thumbSize, thumbSize);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            return bitmapToUse;
        }

        /**
         * Runs on the UI thread through onPostExecute, and shows nothing for a cancelled task, a
         * null bitmap, a collected view, or a view now bound to another path.
         */
        protected void displayBitmap(Bitmap bitmap) {

            if (isCancelled()) {

                bitmap = null;
            }

            if (imageRef != null && bitmap != null) {

                final ImageView imageView = imageRef.get();

                if (imageView != null && isSameTarget(imageView, path)) {

                    imageView.setImageBitmap(bitmap);
                    // The padding is one fifteenth of the cell, so 10 px for a 150 px cell.
                    int paddingSize = thumbSize / 15;
                    imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
                }
            }
        }

        boolean isSameTarget(ImageView view, String p) {

            synchronized (ImageAdapter.this) {
                // Compares against the path last recorded for this view, under the adapter lock,
                // so it sees the latest putViewPath.
                return view != null && viewPaths.get(String.valueOf(view.hashCode())).equals(p);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            displayBitmap(bitmap);
        }
    }
}
