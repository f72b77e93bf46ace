/*
 * Shows a single comment as a standalone header. The constructor inflates the comment list-item
 * layout into this LinearLayout, and initView must then be called with the hosting activity and
 * the comment to fill it. initView sets the avatar, name, time, emoji-converted text and pictures.
 * It also wires a long-press copy menu, and an avatar tap that opens either a personal profile or
 * a shop page. The nested reply list of that layout is hidden here.
 */
package com.altero.shop.activity.topic.comment;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.activity.topic.layout.PraiseTextView;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.layout.MenuDialog;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的头部视图
 */

public class CommentHeaderLayout  extends LinearLayout{

    public CommentHeaderLayout(Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById on this view works in initView.
        LayoutInflater.from(context).inflate(R.layout.listitem_comment,this,true);
    }

    public PraiseTextView zan_count_btn;
    public TextView share_count_btn;
    /**
     * Assigned only in initView, so it is null until that call.
     */
    public PictureGridLayout pictureGridLayout;

    public void initView(final BaseActivity context, final CommentBean bean) {
        ImageView avatar = (ImageView) findViewById(R.id.avatar);
        TextView item_time = (TextView) findViewById(R.id.item_time);
        TextView item_memo = (TextView) findViewById(R.id.item_memo);
        TextView item_name = (TextView) findViewById(R.id.item_name);
        pictureGridLayout = (PictureGridLayout) findViewById(R.id.pictureGridLayout);
        findViewById(R.id.linearLayoutForListView).setVisibility(GONE);

        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getUseravatar(), true), R.drawable.user_photo, avatar);

        item_name.setText(bean.getUsername());
        item_time.setText(bean.getTimeString());
        // Empty or null content hides the text view rather than leaving a blank line. Otherwise
        // the text goes through the FaceManager conversion and mention links are extracted from
        // the spannable result.
        if (TextUtils.isEmpty(bean.getContent())) {
            item_memo.setVisibility(GONE);
        } else {
            item_memo.setVisibility(VISIBLE);
            item_memo.setText(context.getITopicApplication().getFaceManager().convertNormalStringToSpannableString(context, bean.getContent()), TextView.BufferType.SPANNABLE);
            FaceManager.extractMention2Link(item_memo);
        }
        item_memo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> list = new ArrayList<>();
                list.add("复制");
                // The menu has only the copy item, so the selected position is not checked: any
                // selection copies the raw comment content, not the converted spannable.
                new MenuDialog(context, list, new MenuDialog.MenuSelectedListener() {
                    @Override
                    public void onMenuSelected(int position) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(bean.getContent());
                    }
                }).show();
                return true;
            }
        });
        //添加图片
        pictureGridLayout.setPictures(context, bean.getPictures(), ValueUtil.dip2px(context, 60));


        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Usertype 0 opens the personal info screen; any other value opens
                // ShopDetailActivity with the poster's id as "to_userid".
                if(bean.getUsertype() == 0){
                    context.jumpToHisInfoActivity(bean.getUserid(), bean.getUsername(), bean.getUseravatar());
                }else{
                    Intent intent = new Intent(context, ShopDetailActivity.class);
                    intent.putExtra("to_userid",bean.getUserid());
                    context.startActivity(intent);
                }
            }
        });
    }
}
