/*
 * Lazily created singleton that loads images with Universal Image Loader, caching them in memory
 * and on disk. One resource is shown while loading, for an empty URL and on failure. The library's
 * global ImageLoader must be initialised with a configuration before loadImage is called.
 */
package com.altero.shop.tools.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UniversalLoaderUtil {

    private static UniversalLoaderUtil mInstance;

    public static UniversalLoaderUtil getInstance() {
        if (mInstance == null) {
            synchronized (UniversalLoaderUtil.class ) {
                if (mInstance == null) {
                    mInstance = new UniversalLoaderUtil();
                }
            }
        }
        return mInstance;
    }

    public void loadImage(String url, int defaultLoadImgRes, ImageView imageView) {
        // Options are rebuilt on each call because the placeholder differs per call; EXACTLY asks
        // the library to scale the decoded image to the view's target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(defaultLoadImgRes)
                .showImageOnFail(defaultLoadImgRes)
                .showImageOnLoading(defaultLoadImgRes)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
