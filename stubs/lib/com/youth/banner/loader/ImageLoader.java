// Stand-in for the Banner library's ImageLoader: the base class of a banner's image loader, which
// makes a plain ImageView for each page and leaves the loading to the subclass.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
