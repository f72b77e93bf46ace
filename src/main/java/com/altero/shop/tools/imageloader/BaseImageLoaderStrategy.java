package com.altero.shop.tools.imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface BaseImageLoaderStrategy {
	public void loadImage(Context context, String img, int loadImg, ImageView imageView);
	public void clearImageMemoryCache(Context context);
	public void clearImageDiskCache(Context context);
	public void trimMemory(Context context, int level);
	public String getCacheSize(Context context);
	/**
	 * @param context
	 * @param fileUrl The url to save
	 * @param bitmapName The bitmap name to save
	 * @param fileName The fileName to save under
	 */
	public void saveImage(Context context, String fileUrl, String bitmapName, final String fileName, ImageSaveListener listener);
}
