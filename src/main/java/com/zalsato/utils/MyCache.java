/*
 * Keeps one process-wide LruCache, created on the first getInstance call, that maps string ids to
 * bitmaps. Because sizeOf is not overridden, the capacity of 1024 counts entries, and large
 * bitmaps are not weighed by their memory.
 */
package com.zalsato.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MyCache {

    private static MyCache instance;
    private LruCache<Object, Object> lru;

    private MyCache() {
        lru = new LruCache<Object, Object>(1024);
    }

    public static MyCache getInstance() {
        if (instance == null)
            instance = new MyCache();
        return instance;
    }

    public LruCache<Object, Object> getLru() {
        return lru;
    }

    public void saveBitmapToCache(String id, Bitmap bitmap) {
        try {
            getInstance().getLru().put(id, bitmap);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public Bitmap retrieveBitmapFromCache(String id) {
        try {
            // A missing id returns null, as does any exception from the lookup or the cast.
            return (Bitmap) getInstance().getLru().get(id);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return null;
    }

}
