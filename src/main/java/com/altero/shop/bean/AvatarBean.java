package com.altero.shop.bean;

import android.content.Context;

import com.altero.shop.R;
import com.altero.shop.tools.ValueUtil;

import java.io.Serializable;

/**
 * A picture of a topic or remind, stored under its file name.
 */
public class AvatarBean implements Serializable {

    private static final long serialVersionUID = -4905452324838224487L;

    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * single is true for a picture shown alone, scaled to fit max_photo_width, and false for a
     * 240px square cell. A GIF keeps its original URL so that it still animates.
     */
    public String findSmallUrl(Context context, boolean single) {
        if (filename == null || filename.endsWith(".gif")) {
            return findOriginalUrl();
        }
        if (!single) {
            return ValueUtil.getQiniuUrlByFileName(filename, true);
        }
        int size = (int) context.getResources().getDimension(R.dimen.max_photo_width);
        return ValueUtil.getQiniuUrlWithParams(filename, "?imageView2/2/w/" + size + "/h/" + size);
    }

    public String findOriginalUrl() {
        return ValueUtil.getQiniuUrlByFileName(filename, false);
    }
}
