/*
 * Wraps one ImageFetcher set up for thumbnails: a "thumbnails" disk cache folder, a small memory
 * cache, a 100 dp target size converted to pixels, and no fade-in. createInstance must run first,
 * because until then getInstance returns null. After that every caller shares the one fetcher and
 * its current loading image.
 */
package com.welvavik.mobile.mediaplayer.thumbnail;

import android.content.Context;
import android.widget.ImageView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.bitmap.util.ImageCache;
import com.welvavik.mobile.mediaplayer.bitmap.util.ImageFetcher;

/**
 * The process-wide thumbnail loader of list rows, grid cells and covers: a small-sized
 * ImageFetcher with its own cache folder.
 */
public class ImageDownloader {
    private static final String THUMBNAIL_CACHE_DIR = "thumbnails";
    /**
     * Converted to pixels by AppConfig.dpToPx before it reaches ImageFetcher.
     */
    private static final int THUMBNAIL_SIZE_DP = 100;

    private static ImageDownloader sInstance;

    private final ImageFetcher mFetcher;

    private ImageDownloader(Context context) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, THUMBNAIL_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.1f);

        mFetcher = new ImageFetcher(context, AppConfig.dpToPx(context, THUMBNAIL_SIZE_DP));
        mFetcher.addImageCache(null, cacheParams);
        mFetcher.setImageFadeIn(false);
    }

    /**
     * Made once per process; later calls return the same loader.
     */
    public static ImageDownloader createInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the process-wide loader does not hold on to
            // whichever Activity asked first.
            sInstance = new ImageDownloader(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Null until createInstance has run.
     */
    public static ImageDownloader getInstance() {
        return sInstance;
    }

    /**
     * Shows defaultResId at once (0 leaves the view empty), then the thumbnail if the view has
     * not been given another one meanwhile. An empty url shows only the default.
     */
    public void downloadWithDefault(String key, String url, ImageView imageView, int defaultResId) {
        // The loading image is state of the whole fetcher, so it is set on every call before
        // loading. Without this, a view would get the default left by whichever call came last.
        mFetcher.setLoadingImage(defaultResId);
        mFetcher.loadImage(key, url, imageView);
    }

    public void download(String key, String url, ImageView imageView) {
        // A resource id of 0 means no default image (see downloadWithDefault).
        downloadWithDefault(key, url, imageView, 0);
    }
}
