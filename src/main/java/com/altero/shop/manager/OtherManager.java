package com.altero.shop.manager;

import android.content.Context;

import com.altero.shop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Holds the listener that AreaActivity hands the chosen province, city and area to.
 */
public class OtherManager {

    private OnAreaSelected onAreaSelected;

    public OnAreaSelected getOnAreaSelected() {
        return onAreaSelected;
    }

    public void setOnAreaSelected(OnAreaSelected onAreaSelected) {
        this.onAreaSelected = onAreaSelected;
    }

    public static DisplayImageOptions findGrayRectImageOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.gray_rect)
                .showImageOnFail(R.drawable.gray_rect)
                .showImageOnLoading(R.drawable.gray_rect)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public interface OnAreaSelected {
        void onAreaSelectedSuccess(String provinceName, String cityName, String areaName,
                                   String provinceId, String cityId, String areaId);
    }
}
