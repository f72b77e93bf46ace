/*
 * Backs a list of comments, binding each CommentBean into the comment list-item layout through a
 * view holder. Each row shows the avatar, name, time, emoji-converted text and pictures, plus a
 * nested reply list driven by CommentItemAdapter when the comment has replies. Tapping a row opens
 * CommentsListActivity for that comment through startActivityForResult on the hosting activity.
 * Long-pressing offers a copy menu, and tapping the avatar opens a personal profile or a shop page
 * depending on the user type.
 */
package com.altero.shop.activity.topic.comment;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.activity.topic.CommentItemAdapter;
import com.altero.shop.activity.topic.layout.LinearLayoutForListView;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.layout.MenuDialog;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentTotalAdapter extends BaseAdapter {
    private BaseActivity mContext;
    /**
     * Held by reference rather than copied, so changes the caller makes show up after
     * notifyDataSetChanged; getCount and getView read it directly.
     */
    private List<CommentBean> list;
    private LayoutInflater mInflater;
    private FaceManager faceManager;

    public CommentTotalAdapter(BaseActivity mContext, List<CommentBean> list) {
        this.mContext = mContext;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
        faceManager = mContext.getITopicApplication().getFaceManager();
        // Computed once from 60 dp here rather than on every bind; getView passes it to each
        // picture grid.
        leftPhotoMargin = ValueUtil.dip2px(mContext, 60);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean, so a caller that wants the comment must index
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int leftPhotoMargin;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row: inflate one, look up its child views
        // once and store them in a ViewHolder tag. Otherwise the tagged holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_comment, null);
            holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_memo = (TextView) convertView.findViewById(R.id.item_memo);
            holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.pictureGridLayout = (PictureGridLayout) convertView.findViewById(R.id.pictureGridLayout);
            holder.linearLayoutForListView = (LinearLayoutForListView) convertView.findViewById(R.id.linearLayoutForListView);
            holder.linearLayoutForListView.setDisableDivider(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //找个变量 指向item里面的那个数据
        final CommentBean tb = list.get(position);

        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(tb.getUseravatar(), true), R.drawable.user_photo, holder.avatar);

        // Appending "" makes a null name display as the text "null" instead of passing null to
        // setText.
        holder.item_name.setText(tb.getUsername() + "");
        if (TextUtils.isEmpty(tb.getContent())) {
            holder.item_memo.setVisibility(View.GONE);
        } else {
            holder.item_memo.setVisibility(View.VISIBLE);
            holder.item_memo.setText(faceManager.convertNormalStringToSpannableString(mContext, tb.getContent()), TextView.BufferType.SPANNABLE);
            FaceManager.extractMention2Link(holder.item_memo);
        }
        // A new CommentItemAdapter is set on each bind, and the nested list is hidden when the
        // replies are null or empty. For example, a comment with two replies shows both, and one
        // with none shows no reply block.
        holder.linearLayoutForListView.setAdapter(new CommentItemAdapter(mContext, tb.getItems()));
        holder.linearLayoutForListView.setVisibility(tb.getItems() == null || tb.getItems().isEmpty() ? View.GONE : View.VISIBLE);

        holder.item_time.setText(tb.getTimeString());
        // Listeners are set again on every bind, so a recycled row acts on the bean at its current
        // position, captured as tb.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tb.getUsertype() == 0){//个人
                    mContext.jumpToHisInfoActivity(tb.getUserid(), tb.getUsername(), tb.getUseravatar());
                }else{
                    Intent intent = new Intent(mContext, ShopDetailActivity.class);
                    intent.putExtra("to_userid",tb.getUserid());
                    mContext.startActivity(intent);
                }
            }
        });

        holder.pictureGridLayout.setPictures(mContext, tb.getPictures(), leftPhotoMargin);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentsListActivity.class);
                intent.putExtra("CommentBean", tb);
                // Request code 1 lets the hosting activity's onActivityResult recognise returns
                // from the comment detail screen.
                mContext.startActivityForResult(intent, 1);
            }
        });
        // A long press anywhere on the row opens a one-item copy menu, and any selection copies
        // the raw content string.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> list = new ArrayList<>();
                list.add("复制");
                new MenuDialog(mContext, list, new MenuDialog.MenuSelectedListener() {
                    @Override
                    public void onMenuSelected(int position) {
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(tb.getContent());
                    }
                }).show();
                return true;
            }
        });

        return convertView;
    }


    private static class ViewHolder {
        private TextView item_name, item_time, item_memo;
        private ImageView avatar;
        private PictureGridLayout pictureGridLayout;
        private LinearLayoutForListView linearLayoutForListView;
    }
}
