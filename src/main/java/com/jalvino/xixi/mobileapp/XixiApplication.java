/*
 * Holds process-wide shared objects: onCreate stores the instance and builds one Volley request
 * queue plus an image loader backed by an in-memory bitmap cache, so getInstance and both getters
 * return null until onCreate has run. It also keeps named lists of activities. addToActivityStack
 * appends to a list, creating it on first use. clearActivityStack removes the whole list and
 * finishes each activity in it that is not already finishing.
 */
package com.jalvino.xixi.mobileapp;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XixiApplication extends Application {
    private static XixiApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    // 按名字记录的界面栈，clearActivityStack 时一起关闭
    private final Map<String, List<Activity>> activityStacks = new HashMap<String, List<Activity>>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    public static XixiApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void addToActivityStack(String stackName, Activity activity) {
        List<Activity> stack = activityStacks.get(stackName);
        if (stack == null) {
            stack = new ArrayList<Activity>();
            activityStacks.put(stackName, stack);
        }
        // Duplicates are kept; an activity added twice gets finish called once, because after the
        // first call isFinishing reports true.
        stack.add(activity);
    }

    public void clearActivityStack(String stackName) {
        // Removing the list before finishing means a second clear of the same name returns early,
        // and later adds start a fresh list.
        List<Activity> stack = activityStacks.remove(stackName);
        if (stack == null) {
            return;
        }
        for (Activity activity : stack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    // 图片内存缓存，最多 4MB
    private static class BitmapCache implements ImageLoader.ImageCache {
        /**
         * Cost is counted in bytes: a 100x100 ARGB_8888 bitmap has 400 row bytes times 100 rows,
         * which is 40,000 of the 4,194,304 allowed.
         */
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }
}
