/*
 * An LruCache sized in kilobytes holds decoded bitmaps. A folder, created at construction, holds
 * fetched files named by a hash of the key. ImageFetcher checks memory first and, for http(s)
 * urls, uses getDiskCacheFile to find or store the original.
 */
package com.welvavik.mobile.mediaplayer.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Memory cache of decoded bitmaps (sized in KB) and a disk folder of fetched originals, both keyed
 * by the image key.
 */
public class ImageCache {
    /**
     * Counted in KB because sizeOf returns kilobytes, so 5120 units mean 5120 KB.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    public static class ImageCacheParams {
        public File diskCacheDir;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

        /**
         * The disk folder is dir under the app's cache folder.
         */
        public ImageCacheParams(Context context, String dir) {
            diskCacheDir = new File(context.getCacheDir(), dir);
        }

        /**
         * Sizes the memory cache as a share of the VM's maximum heap, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            // For example, 0.25f with a maxMemory of 67108864 bytes gives 16384 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so even a bitmap under 1 KB counts against the limit.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        mDiskCacheDir = params.diskCacheDir;
        // mkdirs does nothing when the folder already exists, so the constructor can run
        // repeatedly on the same folder.
        mDiskCacheDir.mkdirs();
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /**
     * The file that holds (or will hold) the fetched original for key.
     */
    public File getDiskCacheFile(String key) {
        // The file may not exist yet; callers check exists before reading it.
        return new File(mDiskCacheDir, hashKeyForDisk(key));
    }

    private static String hashKeyForDisk(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            // MD5 gives 32 lowercase hex characters, so any key becomes a valid file name of fixed
            // length; getBytes uses the platform charset.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal String hashCode, which can collide where the hex digest
            // would not.
            return String.valueOf(key.hashCode());
        }
    }
}
