/*
 * A nine-grid for picking media: the adapter shows each selected file plus a trailing "添加" cell
 * while the selection is not full, tapping that cell opens the picture selector for the remaining
 * count, and onActivityResult appends the results. The rule kept is at most getMaxLimit() images,
 * or a single video on its own. A subclass calls initView after a layout with photo_gridview is
 * set, then reads selectList.
 */
package com.altero.shop.activity.common;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.manager.OtherManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带选图九宫格的页面（布局里的photo_gridview）：最多getMaxLimit()张图片，或者只一个视频。
 * 最后一格"添加"打开图片选择器，选中的文件在selectList里
 */
public class BasePhotoGridActivity extends BaseActivity {
    /**
     * Shared with subclasses, which read the picked files from it.
     */
    protected List<LocalMedia> selectList = new ArrayList<>();
    private BaseAdapter photoAdapter;

    /**
     * Subclasses override this to change the image limit.
     */
    public int getMaxLimit() {
        return 9;
    }

    public void initView() {
        GridView gridView = (GridView) findViewById(R.id.photo_gridview);
        photoAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The extra cell is the add button: 3 images give 4 cells, 9 images give 9, and
                // one video gives 1.
                return selectList.size() + (isFull() ? 0 : 1);
            }

            @Override
            public Object getItem(int position) {
                // Items are identified by position only; getView reads selectList directly.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh cell is inflated on each call, so a hidden tag or a shown play icon from
                // an earlier row never carries over.
                View view = LayoutInflater.from(BasePhotoGridActivity.this).inflate(R.layout.griditem_imageview_gif, parent, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                TextView tagTv = (TextView) view.findViewById(R.id.tag_tv);
                // Position equal to the list size is the add cell, which exists only while the
                // selection is not full.
                if (position == selectList.size()) {
                    imageView.setImageResource(R.drawable.gray_rect);
                    tagTv.setText("添加");
                    return view;
                }
                tagTv.setVisibility(View.GONE);
                LocalMedia media = selectList.get(position);
                // Videos show a gray placeholder with the play icon in place of a thumbnail.
                if (PictureMimeType.isVideo(media.getPictureType())) {
                    imageView.setImageResource(R.drawable.gray_rect);
                    view.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + media.getPath(), imageView,
                            OtherManager.findGrayRectImageOptions(BasePhotoGridActivity.this));
                }
                return view;
            }
        };
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell reacts; tapping a picked file does nothing.
                if (position == selectList.size()) {
                    // The first pick may include videos, later picks only images; the limit is
                    // what is left, for example 4 picked means up to 5 more.
                    PictureSelector.create(BasePhotoGridActivity.this)
                            .openGallery(selectList.isEmpty() ? PictureMimeType.ofAll() : PictureMimeType.ofImage())
                            .theme(R.style.picture_white_style)
                            .maxSelectNum(getMaxLimit() - selectList.size())
                            .selectionMode(PictureConfig.MULTIPLE)
                            .compress(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            }
        });
    }

    /**
     * 满了：已有getMaxLimit()张，或者已选了一个视频
     */
    private boolean isFull() {
        // Example: 9 images is full; one video is full at a size of 1; 4 images is not full.
        return selectList.size() >= getMaxLimit()
                || (!selectList.isEmpty() && PictureMimeType.isVideo(selectList.get(0).getPictureType()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // 视频只能单独一个：排在最前且此前没有选图时才要它
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                // Traced on an empty list: picking [video, image] adds the video, which makes the
                // list full, so the image is dropped; picking [image, video] adds the image, and
                // the video is skipped because the list is no longer empty.
                if (!isFull() && (selectList.isEmpty() || !PictureMimeType.isVideo(media.getPictureType()))) {
                    selectList.add(media);
                }
            }
            // Redraws the grid, which also removes the add cell once the selection is full.
            photoAdapter.notifyDataSetChanged();
        }
    }
}
