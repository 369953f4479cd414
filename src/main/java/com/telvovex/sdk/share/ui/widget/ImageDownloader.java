/*
 * Downloads run on a pool of two threads, and results go into an LRU cache keyed by address; both
 * are shared by every instance. download records the address on the view, serves a cached bitmap
 * at once, and otherwise loads in the background. The bitmap is then posted to the main thread and
 * set only if the view still wants that address.
 */
package com.telvovex.sdk.share.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.telvovex.sdk.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载网络图片显示到 DownloadImageView，已下载的图片保存在内存缓存中。
 */
public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getName();
    /**
     * Limited by bytes, not by count: 4 MiB in total, with each bitmap measured by getByteCount. A
     * 1000x1000 ARGB_8888 bitmap takes 4,000,000 bytes and nearly fills it alone.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(final String url, final DownloadImageView view) {
        if (view == null) {
            return;
        }
        // Set before the empty check, so requesting an empty address still makes an earlier
        // pending download for this view drop its result.
        view.setImageUrl(url);
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // Failures are not cached, so the next download of the same address tries again.
                if (bitmap == null) {
                    return;
                }
                CACHE.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getImageUrl())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A status other than 200, a decode that yields null, or any exception all end as
            // null. The connection is disconnected in finally in each case.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.debug(TAG, "image download failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
