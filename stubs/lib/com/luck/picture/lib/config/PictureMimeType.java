// Stand-in for PictureSelector's PictureMimeType: what kinds of media the picker offers, and tests
// on a LocalMedia's pictureType (a MIME type such as "image/jpeg" or "video/mp4").
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static boolean isGif(String pictureType) {
        return "image/gif".equals(pictureType);
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video/");
    }

    private PictureMimeType() {
    }
}
