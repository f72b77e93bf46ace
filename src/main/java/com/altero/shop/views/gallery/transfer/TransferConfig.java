/*
 * Collects the viewer's settings through chained setters that each return the same object, and
 * create hands back that object itself. Transferee reads the package-visible fields directly when
 * it shows the viewer and as it builds and loads pages.
 */
package com.altero.shop.views.gallery.transfer;

import android.widget.ImageView;

import com.altero.shop.views.gallery.style.IIndexIndicator;
import com.altero.shop.views.gallery.style.IProgressIndicator;

import java.util.List;

/**
 * 图片浏览器的参数：TransferConfig.build().setXxx(...)...create()
 */
public class TransferConfig {

    /**
     * Unset fields keep Java defaults: index 0, null lists and indicators, false. Only
     * sourceImageList is required, since the page count is its size. The other lists may be null
     * or shorter, and then pages past their end get no origin image or thumbnail address.
     */
    int nowThumbnailIndex;
    List<String> sourceImageList;
    List<String> thumbnailImageList;
    List<ImageView> originImageList;
    int missPlaceHolder;
    int errorPlaceHolder;
    /**
     * null shows no load progress.
     */
    IProgressIndicator progressIndicator;
    /**
     * null shows no page number.
     */
    IIndexIndicator indexIndicator;
    boolean justLoadHitImage;
    /**
     * null leaves long presses consumed with nothing done.
     */
    Transferee.OnTransfereeLongClickListener longClickListener;

    public static TransferConfig build() {
        return new TransferConfig();
    }

    /**
     * 打开时显示的图片位置
     */
    public TransferConfig setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
        return this;
    }

    /**
     * 大图地址，每张一页
     */
    public TransferConfig setSourceImageList(List<String> sourceImageList) {
        this.sourceImageList = sourceImageList;
        return this;
    }

    /**
     * 小图地址，大图加载完之前先显示
     */
    public TransferConfig setThumbnailImageList(List<String> thumbnailImageList) {
        this.thumbnailImageList = thumbnailImageList;
        return this;
    }

    /**
     * 点开的那些小图控件，有图时作为大图加载前的画面
     */
    public TransferConfig setOriginImageList(List<ImageView> originImageList) {
        this.originImageList = originImageList;
        return this;
    }

    /**
     * 没有小图时显示的占位图
     */
    public TransferConfig setMissPlaceHolder(int missPlaceHolder) {
        this.missPlaceHolder = missPlaceHolder;
        return this;
    }

    /**
     * 大图加载失败时显示的图
     */
    public TransferConfig setErrorPlaceHolder(int errorPlaceHolder) {
        this.errorPlaceHolder = errorPlaceHolder;
        return this;
    }

    public TransferConfig setProgressIndicator(IProgressIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;
        return this;
    }

    public TransferConfig setIndexIndicator(IIndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
        return this;
    }

    /**
     * true时只加载当前显示页的大图，其他页翻到时才加载
     */
    public TransferConfig setJustLoadHitImage(boolean justLoadHitImage) {
        this.justLoadHitImage = justLoadHitImage;
        return this;
    }

    public TransferConfig setOnLongClcikListener(Transferee.OnTransfereeLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    /**
     * 设置完毕，返回这份参数本身
     */
    public TransferConfig create() {
        return this;
    }
}
