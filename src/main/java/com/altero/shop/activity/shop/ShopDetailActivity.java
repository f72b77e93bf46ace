/*
 * Shows one shop's detail page: cover, name, hours, contact, notice, intro, rating, redeemable
 * coupons, a follow toggle and a three-comment preview. The shop is identified by a ShopBean, a
 * "shopid" or a "to_userid" intent extra. initView sends whichever of these it has to the detail
 * endpoint; on success it replaces shopBean and shopid with the server's values and calls
 * initData, which fills every view and then requests the comment preview, and on failure the
 * screen shows the message and closes. initListener runs right after initView, before that
 * response arrives, so its chat and share handlers check shopBean for null and the comment-submit
 * handler reads shopid as it stands at click time. Comment rows lead to comment details, the
 * poster's profile or the full list in ShopCommentsActivity.
 */
package com.altero.shop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.topic.CommentItemAdapter;
import com.altero.shop.activity.topic.comment.CommentsListActivity;
import com.altero.shop.activity.topic.layout.LinearLayoutForListView;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.bean.CommentListResponse;
import com.altero.shop.bean.CouponBean;
import com.altero.shop.bean.ShopBean;
import com.altero.shop.bean.ShopDetailResponse;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ShareUtil;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.tools.imageloader.UniversalLoaderUtil;

import io.rong.imkit.RongIM;

import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Response;

public class ShopDetailActivity extends BaseActivity implements ShareUtil.ShareSuccessListener {

    /**
     * Follow button; its text and colours are switched by the follow response.
     */
    private TextView follow_tv;
    /**
     * Shop shown here: the intent's ShopBean or null at first, then replaced by the detail
     * response.
     */
    private ShopBean shopBean;
    /**
     * Shop id used for comments, sharing and comment submission; taken from the bean or the intent
     * first, then overwritten from the detail response.
     */
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initProgressDialog();

        follow_tv = (TextView) findViewById(R.id.follow_tv);

        // Null when the screen is opened with only an id, e.g. from a comment poster's avatar
        // below.
        shopBean = (ShopBean) getIntent().getSerializableExtra("ShopBean");

        HashMap<String, String> params = new HashMap<String, String>();
        // Lookup order is the bean's shopid, else the "shopid" extra, else the owner's "to_userid"
        // extra, so each request carries exactly one key.
        if (shopBean == null) {// 连接进来的 没有传过来ShopBean
            shopid = getIntent().getStringExtra("shopid");
            if (shopid == null) {
                String to_userid = getIntent().getStringExtra("to_userid");
                params.put("to_userid", to_userid);
            } else {
                params.put("shopid", shopid);
            }
        } else {
            shopid = shopBean.getShopid();
            params.put("shopid", shopid);
        }

        // 获取店铺详情信息
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/shop/detail", params, new CompleteCallback<ShopDetailResponse>(ShopDetailResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, ShopDetailResponse shopDetailResponse) {
                if (shopDetailResponse.isSuccess()) {
                    // The server's bean replaces the intent's one, so a passed bean only supplies
                    // the shopid for the request.
                    shopBean = shopDetailResponse.getData();
                    // Needed when the page was opened by "to_userid", where shopid was still null.
                    shopid = shopBean.getShopid();
                    // Passes the shop owner's user id to the home manager.
                    getITopicApplication().getHomeManager().insertShopUser(shopBean.getUserid());
                    // initData must run only after shopBean holds the server data, since it reads
                    // every field from it.
                    initData();
                } else {
                    showErrorToast(shopDetailResponse.getMessage());
                    // The page cannot be shown without shop data, so it closes.
                    ShopDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 封面
        ImageView cover = (ImageView) findViewById(R.id.cover);
        // No facade photo means the placeholder; otherwise the image is loaded from a URL built
        // from the stored file name, with the same placeholder while it loads.
        if (shopBean.getFacade_photo() == null) {
            cover.setImageResource(R.drawable.picture_placeholder);
        } else {
            UniversalLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(shopBean.getFacade_photo(), true), R.drawable.picture_placeholder, cover);
        }
        // 评价
        MaterialRatingBar ratingbar = (MaterialRatingBar) findViewById(R.id.ratingbar);
        // 商铺名
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        // 开放时间
        TextView time_tv = (TextView) findViewById(R.id.time_tv);
        // 联系电话
        TextView mobile_tv = (TextView) findViewById(R.id.mobile_tv);
        // 店铺公告
        TextView notice_tv = (TextView) findViewById(R.id.notice_tv);
        // 店铺介绍
        TextView intro_tv = (TextView) findViewById(R.id.intro_tv);
        // 店铺地址
        TextView address_tv = (TextView) findViewById(R.id.address_tv);
        TextView pay_btn = (TextView) findViewById(R.id.pay_btn);

        title_tv.setText(shopBean.getName());
        // Example: opentime "09:00" and closetime "21:00" give "营业时间：09:00 -21:00".
        time_tv.setText("营业时间：" + shopBean.getOpentime() + " -" + shopBean.getClosetime());
        address_tv.setText("店铺地址：" + shopBean.getAddress());
        mobile_tv.setText("联系电话：" + shopBean.getOwner_mobile());
        ratingbar.setRating(shopBean.getScore());
        notice_tv.setText(shopBean.getNotice());
        intro_tv.setText(shopBean.getIntro());

        // 设置优惠券信息
        final LinearLayout coupon_ll=(LinearLayout) findViewById(R.id.coupon_ll);
        // One pink coupon row is inflated and appended per coupon; a null or empty list leaves the
        // container untouched.
        if (shopBean.getCoupons() != null && shopBean.getCoupons().size() > 0) {
            for (int i = 0; i < shopBean.getCoupons().size(); i++) {
                // Declared final inside the loop so each row's click listener opens its own
                // coupon.
                final CouponBean couponBean = shopBean.getCoupons().get(i);
                LinearLayout locationItem = (LinearLayout) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.listitem_coupon_pink, null);
                coupon_ll.addView(locationItem);
                TextView title_tv2 = (TextView) locationItem.findViewById(R.id.title_tv);
                TextView subhead_tv = (TextView) locationItem.findViewById(R.id.subhead_tv);
                title_tv2.setText(couponBean.getName());
                // Shows the coupon's point cost, e.g. 50 gives "50个钻石可兑换".
                subhead_tv.setText(couponBean.getPoint() + "个钻石可兑换");
                locationItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShopDetailActivity.this, CouponDetailActivity.class);
                        intent.putExtra("CouponBean", couponBean);
                        // Started for result with request code 1, like the other screens opened
                        // here.
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }
        follow_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                // Sends the shop owner's user id; the server decides whether this follows or
                // unfollows.
                params.put("to_userid", shopBean.getUserid());
                OkHttpHelper.getInstance().post("http://203.0.113.10/api/follow/follow", params, this, new CompleteCallback<StringResponse>(StringResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response response, StringResponse followResponse) {
                        if (followResponse.isSuccess()) {
                            // Data "1" means the shop is now followed, so the button takes the
                            // "已关注" look; any other value restores the "关注店铺" look. A failed
                            // response leaves the button unchanged.
                            if (followResponse.getData().equals("1")) {
                                follow_tv.setText("已关注");
                                follow_tv.setBackgroundColor(getResources().getColor(R.color.gray_color));
                                follow_tv.setTextColor(getResources().getColor(R.color.text_black_color));
                            } else {
                                follow_tv.setText("关注店铺");
                                follow_tv.setBackgroundColor(getResources().getColor(R.color.red_color));
                                follow_tv.setTextColor(getResources().getColor(R.color.white_color));
                            }
                        }
                    }
                });
            }
        });

        // 评价列表
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", shopid);
        params.put("page", "1");
        // Only three comments from page one are requested as a preview; the full paged list lives
        // in ShopCommentsActivity.
        params.put("pagesize", "3");
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/commentlist", params, new CompleteCallback<CommentListResponse>(CommentListResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, CommentListResponse commentListResponse) {
                if (commentListResponse.isSuccess()) {
                    final LinearLayout comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
                    // With at least one comment, one row per comment is built and a "查看全部评价" row
                    // is appended after them; with none, a single "尚无评价信息" row is added instead.
                    if (commentListResponse.getData().getItems().size() > 0) {
                        // Fetched once before the loop and used to turn each comment's text into a
                        // spannable with converted faces.
                        FaceManager faceManager = getITopicApplication().getFaceManager();
                        for (int j = 0; j < commentListResponse.getData().getItems().size(); j++) {
                            // 显示评价
                            final CommentBean commentBean = commentListResponse.getData().getItems().get(j);
                            LinearLayout comment_item = (LinearLayout) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.listitem_comment, null);
                            comment_ll.addView(comment_item);
                            TextView item_name = (TextView) comment_item.findViewById(R.id.item_name);
                            TextView item_memo = (TextView) comment_item.findViewById(R.id.item_memo);
                            TextView item_time = (TextView) comment_item.findViewById(R.id.item_time);
                            ImageView avatar = (ImageView) comment_item.findViewById(R.id.avatar);
                            PictureGridLayout pictureGridLayout = (PictureGridLayout) comment_item.findViewById(R.id.pictureGridLayout);
                            LinearLayoutForListView linearLayoutForListView = (LinearLayoutForListView) comment_item.findViewById(R.id.linearLayoutForListView);
                            linearLayoutForListView.setDisableDivider(true);
                            // 加载头像
                            GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(commentBean.getUseravatar(), true), R.drawable.user_photo, avatar);
                            item_name.setText(commentBean.getUsername() + "");
                            // Empty or null content hides the text view instead of leaving a blank
                            // line.
                            if (TextUtils.isEmpty(commentBean.getContent())) {
                                item_memo.setVisibility(View.GONE);
                            } else {
                                item_memo.setVisibility(View.VISIBLE);
                                // 内容 表情转换
                                item_memo.setText(faceManager.convertNormalStringToSpannableString(ShopDetailActivity.this, commentBean.getContent()), TextView.BufferType.SPANNABLE);
                                FaceManager.extractMention2Link(item_memo);
                            }
                            // 商品列表
                            linearLayoutForListView.setAdapter(new CommentItemAdapter(ShopDetailActivity.this, commentBean.getItems()));
                            // The item list is shown only when the comment has a non-null,
                            // non-empty items list; its adapter is set either way.
                            linearLayoutForListView.setVisibility(commentBean.getItems() != null && !commentBean.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                            item_time.setText(commentBean.getTimeString());
                            avatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Usertype 0 hands the poster's id, name and avatar to
                                    // jumpToHisInfoActivity; any other type opens a new
                                    // ShopDetailActivity keyed by "to_userid", which initView
                                    // resolves through its third lookup branch.
                                    if (commentBean.getUsertype() == 0) {
                                        jumpToHisInfoActivity(commentBean.getUserid(), commentBean.getUsername(), commentBean.getUseravatar());
                                    } else {
                                        Intent intent = new Intent(ShopDetailActivity.this, ShopDetailActivity.class);
                                        intent.putExtra("to_userid", commentBean.getUserid());
                                        startActivity(intent);
                                    }
                                }
                            });
                            // 图片
                            pictureGridLayout.setPictures(ShopDetailActivity.this, commentBean.getPictures(), ValueUtil.dip2px(ShopDetailActivity.this, 60));
                            // 点击查看评论详情
                            comment_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the single comment's details with the full CommentBean
                                    // as an extra.
                                    Intent intent = new Intent(ShopDetailActivity.this, CommentsListActivity.class);
                                    intent.putExtra("CommentBean", commentBean);
                                    startActivityForResult(intent, 1);
                                }
                            });
                        }
                        // 查看全部评价
                        TextView tv = (TextView) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.listitem_single_textview, null);
                        tv.setText("查看全部评价");
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ShopDetailActivity.this, ShopCommentsActivity.class);
                                // Passes shopid, which ShopCommentsActivity reads from its
                                // "shopid" extra.
                                intent.putExtra("shopid", shopid);
                                startActivityForResult(intent, 1);
                            }
                        });
                        comment_ll.addView(tv);
                    } else {
                        TextView tv = (TextView) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.listitem_single_textview, null);
                        tv.setText("尚无评价信息");
                        comment_ll.addView(tv);
                    }
                } else {
                    showErrorToast(commentListResponse.getMessage());
                }
            }
        });
    }

    /**
     * 初始化响应事件
     */
    private void initListener() {
        BackButtonListener();
        findViewById(R.id.remark_more_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment form gets a map holding only shopid under the "params" extra; if the
                // page was opened by "to_userid" and the detail response has not arrived, that
                // shopid is still null.
                Intent intent = new Intent(ShopDetailActivity.this, ShopCommentSubmitActivity.class);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("shopid", shopid);
                intent.putExtra("params", params);
                startActivityForResult(intent, 1);
            }
        });
        //  聊天
        View chat_btn = findViewById(R.id.chat_btn);
        chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat needs the owner's user id and the shop name, so taps before the detail
                // response do nothing.
                if (shopBean != null)
                    RongIM.getInstance().startPrivateChat(ShopDetailActivity.this, shopBean.getUserid(), shopBean.getName());
            }
        });
        final TextView pay_btn = (TextView) findViewById(R.id.pay_btn);
        // 分享店铺
        findViewById(R.id.pay_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing likewise waits until shop data has loaded.
                if (shopBean == null)
                    return;
                ShareUtil shareUtil = new ShareUtil(ShopDetailActivity.this);
                shareUtil.setContent(shopBean.getName());
                shareUtil.setShopid(shopid);
                // The share link carries shopid as a query parameter.
                shareUtil.setUrl("http://share.example/h5/html/detail.html?shopid=" + shopid);
                // Share success is reported to onShareSuccess, which takes no action.
                shareUtil.setOnShareSuccessListener(ShopDetailActivity.this);
                shareUtil.showBottomPopupWin();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the screens started with request code 1 are not acted upon here, so this
        // page does not reload on return.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享成功的监听 接口重写
     */
    @Override
    public void onShareSuccess(String tid, String shopid) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
