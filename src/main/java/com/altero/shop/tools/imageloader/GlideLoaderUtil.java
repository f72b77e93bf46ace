/*
 * Process-wide facade for image loading and caching that forwards each call to the current
 * BaseImageLoaderStrategy. That strategy starts as a GlideImageLoaderStrategy and can be swapped.
 * Callers reach it through getInstance, so a strategy set once applies to every later caller.
 */
package com.altero.shop.tools.imageloader;

import android.content.Context;
import android.widget.ImageView;

public class GlideLoaderUtil {

	public static final int PIC_DEFAULT_TYPE = 0;

    public static final int LOAD_STRATEGY_DEFAULT = 0;

    private static GlideLoaderUtil mInstance;

    private BaseImageLoaderStrategy mStrategy = new GlideImageLoaderStrategy();


    /**
     * Created on first use; the second null check inside the lock keeps two racing threads from
     * building two instances.
     */
    public static GlideLoaderUtil getInstance() {
        if (mInstance == null) {
            synchronized (GlideLoaderUtil.class) {
                if (mInstance == null) {
                    mInstance = new GlideLoaderUtil();
                }
            }
        }
        return mInstance;
    }

    public void loadImage(String url, int defaultLoadImgRes, ImageView imageView) {
        // This overload takes the context from the view itself.
        mStrategy.loadImage(imageView.getContext(), url, defaultLoadImgRes, imageView);
    }
    public void loadImage(Context context, String url, int defaultLoadImgRes, ImageView imageView) {
        mStrategy.loadImage(context, url, defaultLoadImgRes, imageView);
    }

    /**
     * set the load image's Strategy
     *
     * @param strategy
     */
    public void setLoadImgStrategy(BaseImageLoaderStrategy strategy) {
        // Because the instance is shared, the new strategy serves every later call from anywhere
        // in the app.
        this.mStrategy = strategy;
    }

    /**
     * clear the image disk cache
     *
     * @param ctx
     */
    public void clearImageDiskCache(final Context ctx) {
        mStrategy.clearImageDiskCache(ctx);
    }

    /**
     * clear the image memory cache
     *
     * @param ctx
     */
    public void clearImageMemoryCache(Context ctx) {
        mStrategy.clearImageMemoryCache(ctx);
    }

    public void trimMemory(Context context, int level) {
        mStrategy.trimMemory(context, level);
    }

    /**
     * clear all cache
     */
    public void clearImageAllCache(Context ctx) {
        // Both clears receive the application context rather than the caller's, disk first and
        // then memory.
        clearImageDiskCache(ctx.getApplicationContext());
        clearImageMemoryCache(ctx.getApplicationContext());
    }

    public String getCacheSize(Context context) {
        return mStrategy.getCacheSize(context);
    }
    
    /**
     * Save image
     * @param context
     * @param fileUrl
     * @param bitmapName
     * @param fileName
     * @param listener
     */
    public void saveImage(Context context, String fileUrl, String bitmapName, String fileName, ImageSaveListener listener) {
    	// The outcome arrives through listener, not a return value.
    	mStrategy.saveImage(context, fileUrl, bitmapName, fileName, listener);
    }
}
