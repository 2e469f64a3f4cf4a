/* Stand-in for the Netroid HTTP library (not served by Maven Central): in-memory bitmap cache capped in bytes (Netroid's BitmapImageCache). */
package com.duowan.mobile.netroid.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapImageCache extends LruCache<String, Bitmap> {
    public BitmapImageCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
