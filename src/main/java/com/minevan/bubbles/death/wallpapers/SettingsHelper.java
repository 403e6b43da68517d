package com.minevan.bubbles.death.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's shared thumbnail cache. */
public class SettingsHelper {
    private static SettingsHelper instance;

    private final LruCache<String, BitmapDrawable> thumbnails = new LruCache<>(100);

    public static synchronized SettingsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHelper();
        }
        return instance;
    }

    /**
     * The cached thumbnail for an asset path; on a miss, null, and the loader decodes it off the
     * main thread into the cache and its view.
     */
    public BitmapDrawable getThumbnail(String path, ThumbnailLoader loader) {
        BitmapDrawable cached = thumbnails.get(path);
        if (cached == null) {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return cached;
    }

    void putThumbnail(String path, BitmapDrawable thumbnail) {
        thumbnails.put(path, thumbnail);
    }
}
