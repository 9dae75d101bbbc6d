/*
 * Process-wide in-memory bitmap cache. The static put and get lazily create one LruCache whose
 * budget is a quarter of the heap in kilobytes, and each entry weighs its bitmap's byte count
 * divided by 1024. The least recently used bitmaps are evicted once the total kilobytes exceed the
 * budget.
 */
package com.tortafen.api.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryImageCache {

    public static int cacheSize = -1;
    public static LruCache<String, Bitmap> cache;

    private static void ensureCache() {
        if (cacheSize==-1) {
            cacheSize = computeCacheSize();
        }

        if (cache==null) {
            cache = createCache(cacheSize);
        }
    }

    public static void put(String key, Bitmap bitmap) {
        // Null bitmaps are ignored, since LruCache rejects null values.
        if (bitmap==null)
            return;

        ensureCache();

        try {
            cache.put(key, bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    public static Bitmap get(String url) {
        ensureCache();
        synchronized (cache) {
            try {
                return cache.get(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
            return null;
        }
    }

    // A quarter of the available heap, in kilobytes
    private static int computeCacheSize() {
        // With a 256 MB heap limit, maxMemory/1024 is 262144 KB, so the budget is 65536 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
    }

    private static LruCache<String, Bitmap> createCache(int size) {
        return new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String s, Bitmap bitmap) {
                return sizeOfBitmap(s, bitmap);
            }

            protected int sizeOfBitmap(String s, Bitmap bitmap) {
                return bitmap.getByteCount()/1024;
            }
        };
    }
}
