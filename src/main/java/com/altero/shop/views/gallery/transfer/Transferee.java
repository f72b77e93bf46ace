/*
 * Opens a full-screen dialog whose pager shows one page per source image. Each page is a frame,
 * tagged with its position, holding an image view that first gets a quick image from showThumbnail
 * and then the full image from loadSource. loadSource drives the optional progress indicator for
 * that page, while a page-change listener keeps the optional index indicator in step. When
 * justLoadHitImage is set, that listener also starts the full load for the page that becomes
 * current. A tap on an image closes the dialog, and a long press goes to the configured listener.
 */
package com.altero.shop.views.gallery.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 全屏图片浏览器：左右翻页看大图，单击关闭，长按交给OnTransfereeLongClickListener。
 * 用法：Transferee.getDefault(context).apply(config).show()
 */
public class Transferee {

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int pos);
    }

    private final Context context;
    private TransferConfig config;

    private Transferee(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new viewer, and nothing is shared between viewers.
     */
    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    /**
     * Must be called before show, which reads the config throughout.
     */
    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final FrameLayout root = new FrameLayout(context);
        final ViewPager pager = new ViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // sourceImageList must be non-null here, and its size sets how many pages exist.
                return config.sourceImageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the frames themselves, so the object from instantiateItem is compared
                // with the view directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                FrameLayout page = new FrameLayout(context);
                // The tag lets onPageSelected find this page with findViewWithTag, and the boxed
                // Integer matches by equals.
                page.setTag(position);
                final ImageView imageView = new ImageView(context);
                page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                showThumbnail(position, imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (config.longClickListener != null) {
                            config.longClickListener.onLongClick(imageView, position);
                        }
                        // Returns true even without a listener, so a long press is not also taken
                        // as the tap that closes the dialog.
                        return true;
                    }
                });
                container.addView(page);
                // Without justLoadHitImage every page loads its full image as soon as it is built.
                // With it, only the page that is current at that moment does, and the rest wait
                // for onPageSelected.
                if (!config.justLoadHitImage || position == pager.getCurrentItem()) {
                    loadSource(position, page);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removed pages are not kept, so a page built again starts over from the
                // thumbnail.
                container.removeView((View) object);
            }
        });
        // The listener is added only after this, so no onPageSelected fires for the start page and
        // the index indicator is set by hand below.
        pager.setCurrentItem(config.nowThumbnailIndex);
        if (config.indexIndicator != null) {
            config.indexIndicator.attach(root, config.sourceImageList.size());
            // attach has to come first, since it creates the views that onChange updates.
            config.indexIndicator.onChange(config.nowThumbnailIndex);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (config.indexIndicator != null) {
                    config.indexIndicator.onChange(position);
                }
                // Returns null when the selected page has not been built yet, so nothing loads
                // here. instantiateItem then loads it if it is still current.
                FrameLayout page = (FrameLayout) pager.findViewWithTag(position);
                if (config.justLoadHitImage && page != null) {
                    loadSource(position, page);
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * 大图加载前先显示点开的小图控件上的图，没有时加载小图地址
     */
    private void showThumbnail(int position, ImageView imageView) {
        // Takes the origin image view at the same position, if the list has one there.
        ImageView origin = config.originImageList != null && position < config.originImageList.size()
                ? config.originImageList.get(position) : null;
        Drawable drawable = origin == null ? null : origin.getDrawable();
        // A drawable without a constant state cannot be copied, so such pages fall back to the
        // thumbnail address.
        if (drawable != null && drawable.getConstantState() != null) {
            // Makes a new drawable from the constant state, so the page does not share the
            // instance shown in the origin view.
            imageView.setImageDrawable(drawable.getConstantState().newDrawable(context.getResources()));
        } else {
            String thumbnail = config.thumbnailImageList != null && position < config.thumbnailImageList.size()
                    ? config.thumbnailImageList.get(position) : null;
            // A null address, from a missing or short list, shows missPlaceHolder, as do loading
            // and failure.
            ImageLoader.getInstance().displayImage(thumbnail, imageView, new DisplayImageOptions.Builder()
                    .showImageOnLoading(config.missPlaceHolder).showImageForEmptyUri(config.missPlaceHolder)
                    .showImageOnFail(config.missPlaceHolder).cacheInMemory(true).build());
        }
    }

    private void loadSource(final int position, final FrameLayout page) {
        // Only failure is given a placeholder here, and full images are cached in memory and on
        // disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(config.errorPlaceHolder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // The page's first child is the image view added in instantiateItem.
        ImageLoader.getInstance().displayImage(config.sourceImageList.get(position), (ImageView) page.getChildAt(0), options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (config.progressIndicator != null) {
                            // The indicator view goes into the page frame, over the image.
                            config.progressIndicator.attach(position, page);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Success, failure and cancellation all end in finish, so the indicator is
                        // removed however the load ends.
                        finish(position);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        finish(position);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        finish(position);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Skips updates with no known total, which would divide by zero.
                        if (config.progressIndicator != null && total > 0) {
                            // The product is taken as a long so large files cannot overflow int:
                            // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 =
                            // 50.
                            config.progressIndicator.onProgress(position, (int) (current * 100L / total));
                        }
                    }
                });
    }

    private void finish(int position) {
        if (config.progressIndicator != null) {
            config.progressIndicator.onFinish(position);
        }
    }
}
