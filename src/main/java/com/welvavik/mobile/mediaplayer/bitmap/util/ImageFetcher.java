/*
 * loadImage records the view's latest key, serves a memory hit at once, and otherwise shows the
 * loading image and queues a task on AsyncTask's shared pool. The task's fetchBitmap either
 * downloads an http(s) url through downloadUrlToFile into the ImageCache folder or reads a local
 * path, then decodes with decodeSampledBitmapFromFile. The bitmap goes into the memory cache and
 * is posted to the main thread, which shows it only if the view still wants that key.
 * addImageCache must run first, since mImageCache starts null.
 */
package com.welvavik.mobile.mediaplayer.bitmap.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews in the background, down-sampled to about mImageSize pixels. An
 * http(s) url is fetched once into the disk cache; any other url is a local file path; an empty
 * url shows only the loading image. The view keeps only the image of its latest request.
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";
    private static final int FADE_IN_TIME = 200;

    private final Resources mResources;
    private final int mImageSize;
    private final String mTag;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each view to the cache key of its latest request; weak keys let discarded views be
     * collected.
     */
    private final WeakHashMap<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
    private ImageCache mImageCache;
    private int mLoadingResId;
    private boolean mFadeInBitmap = true;
    /**
     * Volatile because pool threads read it while the main thread sets it.
     */
    private volatile boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int size) {
        this(context, size, "");
    }

    /**
     * The tag keeps the entries of fetchers that share a cache folder apart.
     */
    public ImageFetcher(Context context, int size, String tag) {
        mResources = context.getResources();
        mImageSize = size;
        mTag = tag;
    }

    /**
     * Must be called before loadImage. The cache is kept by this fetcher, so fm is not needed.
     */
    public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * Shown while an image loads; 0 leaves the view empty meanwhile.
     */
    public void setLoadingImage(int resId) {
        mLoadingResId = resId;
    }

    /**
     * While set (the screen is paused), queued loads fetch nothing.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void flushCache() {
        // Disk entries are written as soon as they are fetched, so nothing is pending here.
    }

    public void loadImage(String key, String url, ImageView imageView) {
        // The tag prefix keeps equal keys from different fetchers apart in both caches, e.g. tag
        // "t" and key "a" give "ta".
        final String cacheKey = mTag + key;
        // Recorded before any early return, so older background results for this view are dropped
        // when they arrive.
        mRequests.put(imageView, cacheKey);
        boolean hasSource = url != null && url.length() > 0;

        // Without a source the memory cache is not consulted, so the loading image always shows.
        Bitmap bitmap = hasSource ? mImageCache.getBitmapFromMemCache(cacheKey) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        if (mLoadingResId != 0) {
            imageView.setImageResource(mLoadingResId);
        } else {
            // Clears whatever a recycled view showed before, so an old image never stands in for
            // the new one.
            imageView.setImageDrawable(null);
        }
        if (!hasSource) {
            return;
        }

        final String source = url;
        final ImageView target = imageView;
        // Tasks run in parallel, so two requests for the same key may both fetch and decode.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                // The flag is checked only when the task starts; a task already fetching
                // completes.
                final Bitmap result = mExitTasksEarly ? null : fetchBitmap(cacheKey, source);
                if (result == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later request for the key is served
                // from memory.
                mImageCache.addBitmapToMemCache(cacheKey, result);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // A recycled view asked for another image meanwhile.
                        if (cacheKey.equals(mRequests.get(target))) {
                            setImageBitmap(target, result);
                        }
                    }
                });
            }
        });
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            // Fades from transparent to the bitmap over FADE_IN_TIME ms.
            TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(mResources, bitmap) });
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap fetchBitmap(String cacheKey, String url) {
        File file;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            file = mImageCache.getDiskCacheFile(cacheKey);
            // An existing disk file is reused without asking the server again.
            if (!file.exists() && !downloadUrlToFile(url, file)) {
                return null;
            }
        } else {
            // Local paths are decoded in place and never copied into the cache folder.
            file = new File(url);
        }
        // decodeFile returns null for unreadable or undecodable files, and the task then leaves
        // the loading image in place.
        return decodeSampledBitmapFromFile(file.getPath(), mImageSize);
    }

    private static boolean downloadUrlToFile(String urlString, File file) {
        HttpURLConnection conn = null;
        File tmp = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            // Any status other than 200 counts as failure, so redirects are not followed here and
            // nothing is cached.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download failed " + conn.getResponseCode() + " " + urlString);
                return false;
            }
            // Written aside first, so a broken download never stands in the cache.
            tmp = File.createTempFile("fetch", null, file.getParentFile());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            // Returns the rename result; a failed rename counts as a failed download.
            return tmp.renameTo(file);
        } catch (IOException e) {
            Log.e(TAG, "download failed " + urlString, e);
            return false;
        } finally {
            if (tmp != null) {
                // After a successful rename the temporary name no longer exists, so this only
                // removes leftovers of a failed copy or rename.
                tmp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Halves the image while both sides stay at least size, e.g. 4000x3000 for 960 decodes at
     * 2000x1500.
     */
    private static Bitmap decodeSampledBitmapFromFile(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass reads outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Stops before either side would fall below size, so the decoded image is never smaller
        // than size on both sides when the original was not.
        while (options.outWidth / (inSampleSize * 2) >= size
                && options.outHeight / (inSampleSize * 2) >= size) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
