/*
 * Stores four references from the caller in final fields and declares nothing else. It copies no
 * data, so the queue and bitmap cache stay shared with whoever passed them.
 */
package com.peltelio.yidaocar.net.request;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.BitmapImageCache;

/**
 * Netroid image loader over the shared request queue and an in-memory bitmap cache, with the app's
 * resources and assets at hand. ApiClient builds it once with the queue; images on screen are
 * loaded through Glide, so nothing else is called on it.
 */
public class ImageLoader {
    private final RequestQueue requestQueue;
    private final BitmapImageCache imageCache;
    private final Resources resources;
    private final AssetManager assetManager;

    /**
     * Takes the references as given; none of them is checked for null.
     */
    public ImageLoader(RequestQueue requestQueue, BitmapImageCache imageCache, Resources resources, AssetManager assetManager) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
        this.resources = resources;
        this.assetManager = assetManager;
    }
}
