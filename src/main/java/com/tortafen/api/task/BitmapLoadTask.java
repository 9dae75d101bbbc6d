/*
 * Loads a bitmap for an ImageView, trying the memory cache, then the disk cache, then the network.
 * onPreExecute checks only the caches on the UI thread, and on a hit it shows the image and
 * cancels the task. Otherwise doInBackground repeats the lookup and downloads, putting the result
 * into both caches. Subclasses supply the transform applied to every bitmap and the disk cache
 * folder. The disk cache is static, opened once and shared by every instance.
 */
package com.tortafen.api.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tortafen.api.cache.DiskImageCache;
import com.tortafen.api.cache.MemoryImageCache;
import com.tortafen.api.device.DirectoryUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

    final boolean cacheEnabled = true;
    /**
     * Held weakly so a pending task does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> imageViewRef;
    
    protected Context context;
    protected String url;
    /**
     * Shared by all instances, so only the first instance's cache path is used.
     */
    static DiskImageCache diskCache;
    
    public BitmapLoadTask(Context context, ImageView imageView, final String strUrl) {
        // The view's tag records the latest URL asked for it, and setBitmapToView compares against
        // this tag so a recycled view never gets a stale image.
        imageView.setTag(strUrl);
        this.imageViewRef  = new WeakReference<ImageView>(imageView);
    	this.context = context;
    	this.url = strUrl;
    	// Must stay after the context assignment, because initCache reads this.context to build
    	// the cache path.
    	initCache(context);
    }

    void initCache(Context context) {
    	if ( diskCache == null ) {
        	File path = new File( getCachePath(this.context) );
	    	// The size limit is set before the cache is opened.
	    	DiskImageCache.setMaxSize(80 * 1024 * 1024);
	    	diskCache = DiskImageCache.open(context, path);
    	}
    }
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showCachedImage();
	}
	
	protected abstract Bitmap transformBitmap(Bitmap bitmap);

	protected abstract String getCachePath(Context context);

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadImage(params);
	}
	
	/**
	 * The parameters are ignored and the url field is used. Any exception or error, including
	 * running out of memory, yields null.
	 */
	protected Bitmap loadImage(String... params) {
        try {
        	Bitmap bitmap = loadBitmapFromNetwork(url);
        	return transformBitmap(bitmap);
        } catch(Exception e) {
        	e.printStackTrace();
        } catch(Error e) {
        	e.printStackTrace();
        }
        return null;
	}
	
	private void showCachedImage() {
		try {
			Bitmap bitmap = loadCachedBitmap(url);
			if ( bitmap != null ) {
				bitmap = transformBitmap(bitmap);
        		setBitmapToView(bitmap);
        		// The image is already shown, so cancelling makes onPostExecute not run.
        		cancel(true); // already shown from cache, no download needed
			}
		} catch(Exception e) {
			e.printStackTrace();
		} catch(Error e) {
			e.printStackTrace();
		}
	}
	
    Bitmap loadCachedBitmap(final String url) {
    	return loadBitmap(url, false);
    }
    
    Bitmap loadBitmapFromNetwork(final String url) {
    	return loadBitmap(url, true);
    }
    
    /**
     * The network is tried only when isNetwork is true, so the cache-only call from onPreExecute
     * never downloads.
     */
    Bitmap loadBitmap(final String url, boolean isNetwork) {
    	// memory cache
        Bitmap bitmap = MemoryImageCache.get(url);
        if ( bitmap != null ) return bitmap;
        
        // check disk cache
        boolean hasDiskCache = diskCache.contains(this.url);
        if ( hasDiskCache ) {
            bitmap = diskCache.get(context, this.url);
            if ( bitmap != null ) return bitmap;
        }
        
        if ( isNetwork ) {
			// Fetch from network layer
			bitmap = DirectoryUtils.BitmapDownloader.download(this.url);
			// A download is stored in both caches so the next load is served from memory.
			MemoryImageCache.put(this.url, bitmap);
			diskCache.put(this.url, bitmap);
        }
        return bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap bitmap) {
    	onBitmapLoaded(bitmap);
    }
    
    protected void onBitmapLoaded(Bitmap bitmap) {
    	if (isCancelled()) {
			// A cancelled task passes null, which setBitmapToView ignores.
			bitmap = null;
        }
        
		setBitmapToView(bitmap);
    }
    
    private void setBitmapToView(Bitmap bitmap) {
        if (imageViewRef == null) return;
    	ImageView imageView = imageViewRef.get();

        if (imageView == null) return;
		try {
			// A tag that is missing or not a String throws here, and the exception is printed
			// without setting an image.
			boolean isSameUrl = ((String) imageView.getTag()).equals(this.url);
	        if (bitmap != null && imageView != null && isSameUrl) {
	            imageView.setImageBitmap(bitmap);
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
}
