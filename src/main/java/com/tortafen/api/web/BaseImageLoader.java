package com.tortafen.api.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tortafen.api.device.ApiVersionHelper;
import com.tortafen.api.device.DirectoryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads a picture from a URL into an ImageView, through a file cache in getCachePath. The view is
 * tagged with the URL, so a result that arrives after the view was reused for another URL is
 * dropped. Subclasses may change the picture before it is cached and shown.
 */
public abstract class BaseImageLoader extends AsyncTask<String, Void, Bitmap> {

    protected final Context mContext;
    protected final ImageView imageView;
    protected final String url;

    public BaseImageLoader(Context context, ImageView imageView, String url) {
        this.mContext = context;
        this.imageView = imageView;
        this.url = url;
    }

    public abstract Bitmap processBitmapInBackground(Bitmap bitmap);

    public abstract String getCachePath(Context context);

    @Override
    protected void onPreExecute() {
        imageView.setTag(url);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        File cached = null;
        try {
            cached = new File(getCachePath(mContext), ApiVersionHelper.toFileName(url));
            if (cached.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(cached.getPath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = DirectoryUtils.BitmapDownloader.download(url);
        if (bitmap == null) {
            return null;
        }
        bitmap = processBitmapInBackground(bitmap);
        if (bitmap != null && cached != null) {
            try (FileOutputStream out = new FileOutputStream(cached)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
