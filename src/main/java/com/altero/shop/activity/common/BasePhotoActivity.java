/*
 * Runs the single-photo flow for subclasses. startPictureSelect records the target ImageView and
 * opens the picture selector; onActivityResult takes the first picked file's compressed path,
 * passes it to onPhotoSelectSuccess, then uploadPhoto gets a Qiniu token and uploads the file
 * under a generated name. selectImageView is shared between the start of the pick and its result,
 * so one pick is handled at a time.
 */
package com.altero.shop.activity.common;

import android.content.Intent;
import android.widget.ImageView;

import com.altero.shop.R;
import com.altero.shop.manager.QiniuManager;
import com.altero.shop.tools.HttpUtil;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A screen that picks one photo for an ImageView and uploads it to Qiniu. The subclass shows the
 * picked file in onPhotoSelectSuccess, then gets the uploaded file's name in onPhotoUploadSuccess,
 * or onPhotoUploadFail when the token or the upload fails. The subclass's progress dialog, when it
 * made one, shows while the photo uploads.
 */
public abstract class BasePhotoActivity extends BaseActivity {

    /**
     * Read when the selector opens, so it must be set before startPictureSelect.
     */
    private boolean needCropImage;
    /**
     * Only the most recently requested ImageView is remembered; its result goes to that view.
     */
    private ImageView selectImageView;

    public abstract void onPhotoSelectSuccess(String localPath, ImageView imageView);

    public abstract void onPhotoUploadSuccess(String fileName, JSONObject response, ImageView imageView);

    public abstract void onPhotoUploadFail(ImageView imageView);

    public void setNeedCropImage(boolean needCropImage) {
        this.needCropImage = needCropImage;
    }

    public void startPictureSelect(ImageView imageView) {
        selectImageView = imageView;
        // Single selection means at most one file comes back, and compression makes
        // getCompressPath available in the result.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(needCropImage)
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Drops the images the loaders keep, so that a changed picture shows anew.
     */
    public void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            // An empty result does nothing: no callback and no upload.
            if (!medias.isEmpty()) {
                // The compressed file is used both for the preview and for the upload.
                String path = medias.get(0).getCompressPath();
                onPhotoSelectSuccess(path, selectImageView);
                uploadPhoto(path, selectImageView);
            }
        }
    }

    private void uploadPhoto(final String path, final ImageView imageView) {
        // The dialog is optional; subclasses that never called initProgressDialog upload without
        // one.
        if (progress != null) {
            progress.show();
        }
        QiniuManager.getInstance().requireQiniuToken(getITopicApplication(), "qiniu/uploadtoken", this, new QiniuManager.RequireQiniuTokenListener() {
            @Override
            public void success(String token) {
                // The name is "photo-", the current time as yyyyMMddHHmmss, "-", a random number
                // from 0 to 9999 and the extension from the last dot; for a path ending in ".jpg"
                // it looks like photo-<14 digits>-<0..9999>.jpg.
                String name = "photo-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-" + (int) (Math.random() * 10000) + path.substring(path.lastIndexOf("."));
                // The upload zone comes from HttpUtil.QINIU_ZONE.
                UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(HttpUtil.QINIU_ZONE).build());
                // The key handed to complete is the stored file name, passed on as fileName; the
                // final null means no extra upload options.
                uploadManager.put(path, name, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Dismissed before the outcome is checked, so the dialog closes on both
                        // success and failure.
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (info.isOK()) {
                            onPhotoUploadSuccess(key, response, imageView);
                        } else {
                            onPhotoUploadFail(imageView);
                        }
                    }
                }, null);
            }

            @Override
            public void fail(int code, String message) {
                // A failed token request ends in the same onPhotoUploadFail callback as a failed
                // upload.
                if (progress != null) {
                    progress.dismiss();
                }
                onPhotoUploadFail(imageView);
            }
        });
    }
}
