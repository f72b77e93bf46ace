/*
 * Carries out the app's image calls on Glide: loading into views, clearing and trimming caches,
 * measuring the disk cache, and saving a downloaded image to a file. Disk work and blocking
 * downloads run on new threads, and saveImage reports back on the main thread.
 */
package com.altero.shop.tools.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The default image loading strategy, on Glide.
 */
public class GlideImageLoaderStrategy implements BaseImageLoaderStrategy {

    @Override
    public void loadImage(Context context, String img, int loadImg, ImageView imageView) {
        // loadImg serves both as the placeholder while loading and as the image shown on error.
        Glide.with(context).load(img).placeholder(loadImg).error(loadImg).into(imageView);
    }

    @Override
    public void clearImageMemoryCache(Context context) {
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(context).clearMemory();
    }

    @Override
    public void clearImageDiskCache(final Context context) {
        // Glide refuses clearDiskCache on the main thread, hence the new thread; this method
        // returns before the clearing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    @Override
    public void trimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }

    @Override
    public String getCacheSize(Context context) {
        long size = 0;
        // Sums only the files directly inside Glide's photo cache directory, and a missing or
        // unlistable directory counts as 0.
        File dir = Glide.getPhotoCacheDir(context);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        // Example: 3145728 bytes / 1024 / 1024 = 3.00, shown as "3.00M". Locale.US keeps a dot as
        // the decimal separator.
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    @Override
    public void saveImage(final Context context, final String fileUrl, final String bitmapName, final String fileName, final ImageSaveListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    // get() blocks until the download ends, which is why this runs off the main
                    // thread; the file it returns is Glide's cached copy.
                    File source = Glide.with(context).load(fileUrl).downloadOnly(-1, -1).get();
                    // fileName is the target directory, created if needed, and bitmapName is the
                    // file name inside it; an existing file of that name is overwritten.
                    File dir = new File(fileName);
                    dir.mkdirs();
                    InputStream in = new FileInputStream(source);
                    OutputStream out = new FileOutputStream(new File(dir, bitmapName));
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns no more data.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                    saved = true;
                } catch (Exception e) {
                    // A failure at any step, from download to write, ends in onSaveFail.
                    saved = false;
                }
                final boolean success = saved;
                // The listener is called on the main thread in both outcomes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSaveSuccess();
                        } else {
                            listener.onSaveFail();
                        }
                    }
                });
            }
        }).start();
    }
}
