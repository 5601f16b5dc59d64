/*
 * One shared instance builds display options on each call and hands the request to Universal Image
 * Loader's own singleton, which must be configured before the first call.
 */
package com.taltalor.robot.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures from the network through Universal Image Loader, which KarApplication sets up;
 * the given drawable stands while loading and for an empty or failed address.
 */
public class ImageLoaderUtils {
    private static ImageLoaderUtils instance;

    public static synchronized ImageLoaderUtils getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtils();
        }
        return instance;
    }

    public void getImgFromNetByUrl(String url, ImageView imageView, int defaultRes) {
        // The same defaultRes covers loading, a null or empty url, and a failed load;
        // cacheInMemory and cacheOnDisk let a later request for the same url be served from cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Used for the album cover, a RoundCornerImageView that rounds its own corners.
     */
    public void getImgFromNetByUrlWithLeft(String url, ImageView imageView, int defaultRes) {
        // Uses the same options and caching as getImgFromNetByUrl; nothing extra is done to the
        // image here.
        getImgFromNetByUrl(url, imageView, defaultRes);
    }
}
