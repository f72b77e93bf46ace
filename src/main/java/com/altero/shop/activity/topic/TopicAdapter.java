/*
 * Binds each TopicBean in the shared list to a recycled topic row. A row shows the avatar, text
 * with faces and mentions, a gender and age badge, location, time and distance, inline comments, a
 * picture grid and the praise, comment and share counts. getView reuses rows through a ViewHolder
 * kept in the view tag and rebinds every listener to the current bean on each call, so no handler
 * keeps a stale item. Deleting only confirms and hands the bean to the owner's
 * TopicBeanDeleteListener. Sharing registers the adapter as the share listener, and onShareSuccess
 * then posts the topic id to the server.
 */
package com.altero.shop.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.altero.shop.activity.topic.comment.TopicCommentsActivity;
import com.altero.shop.activity.topic.layout.LinearLayoutForListView;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.activity.topic.layout.PraiseTextView;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.layout.MenuDialog;
import com.altero.shop.layout.SureOrCancelDialog;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ShareUtil;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class TopicAdapter extends BaseAdapter implements ShareUtil.ShareSuccessListener {

    /**
     * Caches a row's child views once at inflation so recycled rows skip findViewById; the fields
     * are filled only in getView.
     */
    public static class ViewHolder {
        private ImageView avatar;
        private TextView header_name;
        private TextView content;
        private TextView header_time;
        private TextView location_tv;
        private TextView header_sex_age_tv;
        private PraiseTextView zan_count_btn;
        private TextView review_count_btn;
        private TextView share_count_btn;
        private PictureGridLayout pictureGridLayout;
        private LinearLayoutForListView linearLayoutForListView;
        private TextView delete_btn;
        private View praise_ll;
        private View comment_ll;
        private View share_ll;


    }

    /**
     * Held by reference, not copied; the owner changes this list and must call
     * notifyDataSetChanged for the rows to follow.
     */
    private List<TopicBean> list;
    private BaseActivity mContext;
    /**
     * Optional; when it is null, confirming a delete does nothing.
     */
    private TopicBeanDeleteListener onTopicBeanDeleteListener;
    /**
     * Handed to each row's picture grid in getView, so setting it after rows exist only reaches
     * them as they are rebound.
     */
    private PictureGridLayout.SpecialClickListener onSpecialClickListener;
    private Drawable maleDrawable;
    private Drawable femaleDrawable;

    public void setOnTopicBeanDeleteListener(TopicBeanDeleteListener onTopicBeanDeleteListener) {
        this.onTopicBeanDeleteListener = onTopicBeanDeleteListener;
    }

    public TopicBeanDeleteListener getOnTopicBeanDeleteListener() {
        return onTopicBeanDeleteListener;
    }

    /**
     * Reads the current user's id and the face manager from the application once. The id is later
     * compared with each bean's user id to decide whether the delete button shows, so a user
     * change after construction is not reflected.
     */
    public TopicAdapter(BaseActivity context, List<TopicBean> list) {
        this.list = list;
        mContext = context;
        userId = mContext.getITopicApplication().getMyUserBeanManager().getUserId();
        faceManager = mContext.getITopicApplication().getFaceManager();
        femaleDrawable = mContext.getResources().getDrawable(R.drawable.gender_left_female);
        // Bounds come from the minimum size because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws nothing for a drawable with empty bounds.
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
        maleDrawable = mContext.getResources().getDrawable(R.drawable.gender_left_male);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String userId;
    private FaceManager faceManager;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its holder stored as the tag so the else branch can recover it
        // when the row is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.header_name = (TextView) convertView.findViewById(R.id.header_name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.header_time = (TextView) convertView.findViewById(R.id.header_time);
            holder.location_tv = (TextView) convertView.findViewById(R.id.location_tv);
            holder.header_sex_age_tv = (TextView) convertView.findViewById(R.id.header_sex_age_tv);
            holder.zan_count_btn = (PraiseTextView) convertView.findViewById(R.id.zan_count_btn);
            holder.review_count_btn = (TextView) convertView.findViewById(R.id.review_count_btn);
            holder.share_count_btn = (TextView) convertView.findViewById(R.id.share_count_btn);
            holder.pictureGridLayout = (PictureGridLayout) convertView.findViewById(R.id.pictureGridLayout);
            holder.delete_btn = (TextView) convertView.findViewById(R.id.delete_btn);
            holder.praise_ll = convertView.findViewById(R.id.praise_ll);
            holder.comment_ll = convertView.findViewById(R.id.comment_ll);
            holder.share_ll = convertView.findViewById(R.id.share_ll);
            holder.linearLayoutForListView = (LinearLayoutForListView) convertView.findViewById(R.id.linearLayoutForListView);
            // Comments listed inside a row are drawn without dividers.
            holder.linearLayoutForListView.setDisableDivider(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TopicBean bean = list.get(position);

        // The avatar URL is built from the stored file name, and user_photo is the placeholder.
        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getUseravatar(), true), R.drawable.user_photo, holder.avatar);
        // Null or empty content hides the text view. Otherwise the text becomes a spannable with
        // face images, and mentions are then turned into links on the same view.
        if (TextUtils.isEmpty(bean.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(faceManager.convertNormalStringToSpannableString(mContext, bean.getContent()), TextView.BufferType.SPANNABLE);
            FaceManager.extractMention2Link(holder.content);
        }
        // Age text is always set, but the badge only shows for gender 1, with the male background
        // and icon, or gender 2, with the female ones; any other value hides it.
        holder.header_sex_age_tv.setText("" + bean.getAge());
        switch (bean.getGender()) {
            case 1:
                holder.header_sex_age_tv.setVisibility(View.VISIBLE);
                holder.header_sex_age_tv.setBackgroundResource(R.drawable.gender_male_single_circle);
                holder.header_sex_age_tv.setCompoundDrawables(maleDrawable, null, null, null);
                break;
            case 2:
                holder.header_sex_age_tv.setVisibility(View.VISIBLE);
                holder.header_sex_age_tv.setBackgroundResource(R.drawable.gender_female_single_circle);
                holder.header_sex_age_tv.setCompoundDrawables(femaleDrawable, null, null, null);
                break;
            default:
                holder.header_sex_age_tv.setVisibility(View.GONE);
                break;

        }
        // The menu holds a single copy entry, so any selection copies the raw content, not the
        // spannable, to the clipboard. Returning true consumes the long press so the click
        // listener set below does not also fire.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> items = new ArrayList<String>();
                items.add("复制");
                new MenuDialog(mContext, items, new MenuDialog.MenuSelectedListener() {
                    @Override
                    public void onMenuSelected(int item) {
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(bean.getContent());
                    }
                }).show();
                return true;
            }
        });
        // A fresh CommentItemAdapter is built on each bind; the list is hidden when the comments
        // are null or empty.
        holder.linearLayoutForListView.setAdapter(new CommentItemAdapter(mContext, bean.getComments()));
        holder.location_tv.setText(bean.getAddress());
        holder.header_name.setText(bean.getUsername());
        // Time text followed by a space and the distance from the application's current location.
        holder.header_time.setText(bean.getTimeString() + " " + bean.findDistance(mContext.getITopicApplication().getLocationManager().getCurrentLocationBean()));
        holder.linearLayoutForListView.setVisibility(bean.getComments() == null || bean.getComments().isEmpty() ? View.GONE : View.VISIBLE);
        // Comment and share counts get a leading space; the praise count and its state are set by
        // setPraiseState from the bean.
        holder.review_count_btn.setText(" " + bean.getCommentcount());
        holder.share_count_btn.setText(" " + bean.getSharecount());
        holder.pictureGridLayout.setPictures(mContext, bean.getPictures(), bean);
        holder.pictureGridLayout.setOnSpecialClickListener(onSpecialClickListener);
        holder.zan_count_btn.setPraiseState(mContext, bean);

        // The click lands on the praise container, so the PraiseTextView is found inside it and
        // toggles praise for this row's bean.
        holder.praise_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PraiseTextView) (v.findViewById(R.id.zan_count_btn))).clickPraise(mContext, bean);
            }
        });
        // Opens the comments screen with position extra 1, while tapping the content or the row
        // passes 0; all three use request code 0 on the hosting activity.
        holder.comment_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TopicCommentsActivity.class);
                intent.putExtra("TopicBean", bean);
                intent.putExtra("position", 1);
                mContext.startActivityForResult(intent, 0);
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poster opens the shop detail page when the home manager reports them as a
                // shop owner, and their profile otherwise.
                if (mContext.getITopicApplication().getHomeManager().checkIsShoper(bean.getUserid())) {
                    Intent intent = new Intent(mContext, ShopDetailActivity.class);
                    intent.putExtra("to_userid", bean.getUserid());
                    mContext.startActivity(intent);
                } else {
                    mContext.jumpToHisInfoActivity(bean.getUserid(), bean.getUsername(), bean.getUseravatar());
                }
            }
        });
        holder.share_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ShareUtil per tap, keyed by the topic id; the first picture's small URL is
                // the share image only when pictures exist. Setting the adapter as the listener
                // routes success to onShareSuccess with the tid.
                ShareUtil shareUtil = new ShareUtil(mContext);
                shareUtil.setContent(bean.getContent());
                shareUtil.setTid(bean.getTid());
                shareUtil.setUrl("http://topics.example/home/topic/detail?tid=" + bean.getTid());
                shareUtil.setOnShareSuccessListener(TopicAdapter.this);
                if (bean.getPictures() != null && !bean.getPictures().isEmpty()) {
                    shareUtil.setImageUrl(bean.getPictures().get(0).findSmallUrl(mContext, true));
                }
                shareUtil.showBottomPopupWin();
            }
        });
        // The delete button shows only on the current user's own topics; userId must be non-null
        // here because equals is called on it.
        holder.delete_btn.setVisibility(userId.equals(bean.getUserid()) ? View.VISIBLE : View.GONE);
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirming button forwards the bean; cancelling leaves it untouched.
                new SureOrCancelDialog(mContext, "删除掉该条动态", "好", new SureOrCancelDialog.SureButtonClick() {
                    @Override
                    public void onSureButtonClick() {
                        if (onTopicBeanDeleteListener != null) {
                            onTopicBeanDeleteListener.onTopicBeanDeleteClick(bean);
                        }
                    }
                }).show();
            }
        });
        // Tapping the content or anywhere on the row opens the same comments screen at position 0.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TopicCommentsActivity.class);
                intent.putExtra("TopicBean", bean);
                intent.putExtra("position", 0);
                mContext.startActivityForResult(intent, 0);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TopicCommentsActivity.class);
                intent.putExtra("TopicBean", bean);
                intent.putExtra("position", 0);
                mContext.startActivityForResult(intent, 0);
            }
        });
        return convertView;
    }

    @Override
    public void onShareSuccess(String tid, String res) {
        if (!TextUtils.isEmpty(tid)) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("tid", tid);
            OkHttpHelper.getInstance().post("http://203.0.113.10/api/topic/share", params,
                    TopicAdapter.this, new CompleteCallback<BaseResponse>(BaseResponse.class, mContext.getITopicApplication()) {

                        @Override
                        public void onComplete(Response response, BaseResponse beanResponse) {
                        }


                    });
        }
    }
    /**
     * Implemented by the owner to perform the actual deletion once the user confirms.
     */
    public interface TopicBeanDeleteListener {
        void onTopicBeanDeleteClick(TopicBean bean);
    }

    public PictureGridLayout.SpecialClickListener getOnSpecialClickListener() {
        return onSpecialClickListener;
    }

    public void setOnSpecialClickListener(PictureGridLayout.SpecialClickListener onSpecialClickListener) {
        this.onSpecialClickListener = onSpecialClickListener;
    }
}
