package com.galvotor.core.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.galvotor.core.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows images from URLs in ImageViews. Downloads run on AsyncTask's thread pool, and
 * the bitmaps are kept in a memory cache shared by all loaders. The placeholder is shown while an
 * image loads, when the URL is null and when the load fails. Each view is tagged with the URL it
 * waits for, so a recycled list row shows only the image it last asked for.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    private static final int TIMEOUT = 15000;

    /**
     * Sized in bytes: an eighth of the heap.
     */
    private static final LruCache<String, Bitmap> sCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };

    private final Handler mHandler;
    private final int mPlaceholderResId;

    public ImageLoader(Context context, int placeholderResId) {
        mHandler = new Handler(context.getMainLooper());
        mPlaceholderResId = placeholderResId;
    }

    /**
     * Must be called on the UI thread.
     */
    public void displayImage(final String url, final ImageView imageView) {
        imageView.setTag(url);

        Bitmap cached = url == null ? null : sCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }

        imageView.setImageResource(mPlaceholderResId);
        if (url == null) return;

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) return;

                sCache.put(url, bitmap);
                mHandler.post(new Runnable() {
                    public void run() {
                        // The view may have been given another URL meanwhile.
                        if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not load " + url + ": " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }
}
