/*
 * Header view that shows one TopicBean on the comments screen: the author's avatar, name, time and
 * location, a gender and age badge, the text and pictures, and praise, share and comment counts
 * with their actions. The constructor only inflates the layout. initView binds a bean and wires
 * every click handler, and it must run before setPraiseStatus, which reuses the stored activity
 * and praise button to redraw the praise state after a change.
 */
package com.altero.shop.activity.topic.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.activity.topic.layout.PraiseTextView;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.layout.MenuDialog;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.tools.ShareUtil;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicDetailHeaderLayout extends LinearLayout {

    /**
     * Assigned in initView and null before that; the host attaches its click listener only after
     * calling initView.
     */
    public PictureGridLayout pictureGridLayout;
    public PraiseTextView zan_count_btn;
    public TextView share_count_btn;
    /**
     * Stored by initView so that setPraiseStatus can pass it to the praise button later.
     */
    private BaseActivity context;

    public TopicDetailHeaderLayout(Context context) {
        super(context);
        // Attaches the inflated layout to this view, so child ids can be found right after
        // construction; the host relies on this to show or hide the loading and body views before
        // initView.
        LayoutInflater.from(context).inflate(R.layout.layout_topic, this, true);

    }

    public void initView(final BaseActivity context, final TopicBean bean) {

        this.context = context;
        ImageView avatar = (ImageView) findViewById(R.id.avatar);
        TextView time = (TextView) findViewById(R.id.header_time);
        TextView content = (TextView) findViewById(R.id.content);
        TextView name = (TextView) findViewById(R.id.header_name);
        TextView location = (TextView) findViewById(R.id.location_tv);
        TextView ageSex = (TextView) findViewById(R.id.header_sex_age_tv);
        pictureGridLayout = (PictureGridLayout) findViewById(R.id.pictureGridLayout);

        zan_count_btn = (PraiseTextView) findViewById(R.id.zan_count_btn);
        share_count_btn = (TextView) findViewById(R.id.share_count_btn);
        TextView review_count_btn = (TextView) findViewById(R.id.review_count_btn);
        zan_count_btn.setPraiseState(context, bean);
        share_count_btn.setText("" + bean.getSharecount());
        review_count_btn.setText("" + bean.getCommentcount());
        // setCompoundDrawables uses each drawable's own bounds, so the bounds are set from its
        // minimum size; with the default empty bounds the icon would not show.
        Drawable pinkSex = context.getResources().getDrawable(R.drawable.gender_left_female);
        pinkSex.setBounds(0, 0, pinkSex.getMinimumWidth(), pinkSex.getMinimumHeight());
        Drawable blueSex = context.getResources().getDrawable(R.drawable.gender_left_male);
        blueSex.setBounds(0, 0, blueSex.getMinimumWidth(), blueSex.getMinimumHeight());
        ageSex.setText("" + bean.getAge());
        // Any gender value other than 1 or 2 hides the badge.
        switch (bean.getGender()) {
            case 1://1男，2女
                ageSex.setVisibility(View.VISIBLE);
                ageSex.setBackgroundResource(R.drawable.gender_male_single_circle);
                ageSex.setCompoundDrawables(blueSex, null, null, null);
                break;
            case 2:
                ageSex.setVisibility(View.VISIBLE);
                ageSex.setBackgroundResource(R.drawable.gender_female_single_circle);
                ageSex.setCompoundDrawables(pinkSex, null, null, null);
                break;
            default:
                ageSex.setVisibility(View.GONE);
                break;
        }

        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getUseravatar(), true), R.drawable.user_photo, avatar);
        // Null or empty content hides the text view.
        if(TextUtils.isEmpty(bean.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            // The face manager turns the raw text into a spannable, and then mentions in it are
            // made into links.
            content.setText(context.getITopicApplication().getFaceManager().convertNormalStringToSpannableString(context, bean.getContent()), TextView.BufferType.SPANNABLE);
            FaceManager.extractMention2Link(content);

        }
        content.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final List<String> list = new ArrayList<>();
                list.add("复制");
                // The menu has a single item, so any selection copies the raw content string, not
                // the converted spannable.
                new MenuDialog(context, list, new MenuDialog.MenuSelectedListener() {
                    @Override
                    public void onMenuSelected(int position) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(bean.getContent());

                    }
                }).show();

                // Returning true consumes the long press.
                return true;
            }
        });

        location.setText(bean.getAddress());
        name.setText(bean.getUsername());
        time.setText(bean.getTimeString());

        pictureGridLayout.setPictures(context, bean.getPictures(), bean);


        findViewById(R.id.praise_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the praise row, so the praise button is looked up inside it before the
                // click is passed on.
                PraiseTextView mTextView = (PraiseTextView) v.findViewById(R.id.zan_count_btn);
                mTextView.clickPraise(context, bean);
            }
        });

        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.jumpToHisInfoActivity(bean.getUserid(), bean.getUsername(), bean.getUseravatar());
            }
        });

        findViewById(R.id.share_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil shareUtil = new ShareUtil(context);
                shareUtil.setContent(bean.getContent());
                shareUtil.setUrl("http://topic-share.example/home/topic/detail?tid=" + bean.getTid());
                // Only the first picture's small URL is used as the share image; a topic without
                // pictures shares text and link only.
                if (bean.getPictures() != null && !bean.getPictures().isEmpty()) {
                    shareUtil.setImageUrl(bean.getPictures().get(0).findSmallUrl(context, true));
                }
                shareUtil.showBottomPopupWin();

            }
        });

        findViewById(R.id.comment_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentSubmitActivity.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("tid", bean.getTid());
                intent.putExtra("params", params);
                // Started for a result on the host activity with request code 1;
                // TopicCommentsActivity reloads its comments when the result code is
                // CommentsListActivity.COMMENT_SUBMIT_RESPONSE.
                context.startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * Only usable after initView, because zan_count_btn and context are set there.
     */
    public void setPraiseStatus(final TopicBean bean) {
        zan_count_btn.setPraiseState(context, bean);
    }
}
