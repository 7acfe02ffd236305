/*
 * Holds one Volley request queue per process and an ImageLoader that runs on that queue. Callers
 * get the instance from getInstance, queue their requests with addToRequestQueue and load images
 * through getImageLoader. The loader's in-memory cache answers a repeated URL without another
 * network request.
 */
package com.template.Data.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide Volley request queue, and an image loader on it whose bitmaps stay in memory, so an
 * image already shown comes back from the cache at once.
 */
public class Net {

    /**
     * Counted in entries, not bytes, because LruCache's default sizeOf is 1; a 33rd distinct URL
     * evicts the least recently used bitmap.
     */
    private static final int CACHED_IMAGES = 32;

    private static Net singleton;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private Net(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<>(CACHED_IMAGES);

            @Override
            public Bitmap getBitmap(String url) {
                // A miss returns null, and ImageLoader then fetches the image over the queue and
                // stores the result through putBitmap.
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Only the application context of the first call is kept.
     */
    public static synchronized Net getInstance(Context context) {
        if (singleton == null) {
            singleton = new Net(context.getApplicationContext());
        }
        return singleton;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
