/*
 * Feeds banner images: each path is cast to a String file name, expanded to a full-size image URL
 * and loaded through the shared GlideLoaderUtil with a gray placeholder.
 */
package com.altero.shop.tools.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.altero.shop.R;
import com.altero.shop.tools.ValueUtil;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		// A non-String path makes the cast throw; the context argument goes unused because this
		// overload takes the view's own context.
		GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName((String) path, false), R.drawable.gray_rect, imageView);
	}

	@Override
	public ImageView createImageView(Context context) {
		return new ImageView(context);
	}
}
