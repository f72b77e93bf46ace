/*
 * Shows a shop's comments in a paged, pull-to-refresh list, with a header holding the shop's
 * average score and a radio group that switches between all comments and only those with pictures.
 * onCreate runs initView first, which wires the views, the header, the score request and the
 * adapter, and then initListener, which installs the load-more listener and starts the first load.
 * Load-more appends the page held in pageNumber and then advances it. Pull-to-refresh, a filter
 * change or a returned comment submission go through requireFirstPageDate, which replaces the list
 * with page one and sets pageNumber to 2. Both paths share list, the same object the adapter
 * displays, and the activity also carries a permission flow for saving an image to external
 * storage.
 */
package com.altero.shop.activity.shop;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.topic.BaseTopicFragment;
import com.altero.shop.activity.topic.comment.CommentTotalAdapter;
import com.altero.shop.activity.topic.comment.CommentsListActivity;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.bean.CommentListResponse;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so the storage permission request below reports back to
 * onPermissionsGranted or onPermissionsDenied.
 */
public class ShopCommentsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private PagedListView pagedListView;
    private PtrSimpleFrameLayout mPtrFrame;
    /**
     * Next page the load-more listener will request: 1 before any load, 2 once page one has
     * arrived by either path, then one higher after each successful load-more.
     */
    private int pageNumber = 1;
    private CommentTotalAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; it is only changed in place (cleared or
     * appended to), so the adapter keeps showing this same object.
     */
    private List<CommentBean> list;
    /**
     * Shop id from the "shopid" intent extra, sent with the score request and with every comment
     * page request.
     */
    private String shopid;
    /**
     * Request code that ties the storage permission request to the EasyPermissions result
     * callbacks.
     */
    private final static int REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE = 406;
    /**
     * Set only when permission has to be requested, so the picture can be saved once
     * onPermissionsGranted fires.
     */
    private String willSavePictureUrl;
    /**
     * Radio button in the list header; while it is checked the comment requests send an empty
     * containspic value, otherwise "1".
     */
    private RadioButton comment_rb1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        // initView must run first, because initListener's load-more listener and its immediate
        // startToGetMore use pagedListView, comment_rb1, list and adapter, which initView assigns.
        initView();
        initListener();
    }

    /**
     * 初始化响应事件
     */
    private void initListener() {
        findViewById(R.id.title_right).setVisibility(View.GONE);
        setTitleName("店铺评论");
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                Map<String, String> params = new HashMap<String, String>();
                // Uses the current pageNumber, e.g. 1 on the very first load and 2 after page one
                // has been added.
                params.put("page", pageNumber + "");
                params.put("shopid", shopid);
                params.put("containspic", comment_rb1.isChecked() ? "" : "1"); // 是否只显示有图片的
                OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/commentlist", params, new CompleteCallback<CommentListResponse>(CommentListResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response response, CommentListResponse commentListResponse) {
                        if (commentListResponse.isSuccess()) {
                            //获取数据
                            List<CommentBean> list = commentListResponse.getData().getItems();
                            // Appends to the shared list instead of replacing it, so earlier pages
                            // stay on screen.
                            ShopCommentsActivity.this.list.addAll(list);
                            // hasMore from the response tells the list whether further load-more
                            // calls should happen.
                            pagedListView.onFinishLoading(commentListResponse.getData().hasMore());
                            // The empty footer appears only when nothing has been loaded at all;
                            // unlike requireFirstPageDate, this path never removes it.
                            if (ShopCommentsActivity.this.list.isEmpty()) {
                                pagedListView.showEmptyFooter(ShopCommentsActivity.this, null);
                            }
                            // Advanced only on success, so a failed page is requested again with
                            // the same number.
                            pageNumber++;
                            adapter.notifyDataSetChanged();
                        } else {
                            // Passing false stops further load-more calls after an error.
                            pagedListView.onFinishLoading(false);
                            showErrorToast(commentListResponse.getMessage());
                        }
                    }
                });
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        // Reset just before startToGetMore so the first request asks for page 1.
        pageNumber = 1;
        pagedListView.startToGetMore();
    }

    private void initView() {
        initProgressDialog();
        shopid = getIntent().getStringExtra("shopid");
        // PageListView
        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        // 下拉刷新
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        // Keeps the refresh indicator up for at least 600 ms even when the response comes back
        // sooner.
        mPtrFrame.setLoadingMinTime(600);
        // 下拉刷新设置
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 加载第一页数据
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the list content cannot scroll further up, so a pull
                // in the middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }
        });
        // 头部View
        final LinearLayout header = (LinearLayout) LayoutInflater.from(ShopCommentsActivity.this).inflate(R.layout.layout_shopcomments_header, null);
        RadioGroup comment_rg = (RadioGroup) header.findViewById(R.id.comment_rg);
        comment_rb1 = (RadioButton) header.findViewById(R.id.comment_rb1);
        comment_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change of filter reloads from page one through the refresh handler, so the
                // list is rebuilt under the new containspic value.
                mPtrFrame.autoRefresh();
            }
        });
        // The header is attached before the adapter is set further down in this method.
        pagedListView.addHeaderView(header);
        // 请求店铺评分
        Map<String, String> params = new HashMap<>();
        params.put("shopid", shopid);
        // Fills the header's score text and rating bar when the response arrives; on failure they
        // keep their layout defaults.
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/shop/profilecount", params, new CompleteCallback<HashMapResponse>(HashMapResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, HashMapResponse hashMapResponse) {
                //请求成功
                if (hashMapResponse.isSuccess()) {
                    TextView score_tv = (TextView) header.findViewById(R.id.score_tv);
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    // The "score" value must parse as a float; the "0.0" pattern shows it with one
                    // decimal, e.g. "3" shows as "3.0" and "4.67" as "4.7".
                    score_tv.setText(decimalFormat.format(Float.parseFloat(hashMapResponse.getData().get("score"))) + "");
                    MaterialRatingBar rating = (MaterialRatingBar) header.findViewById(R.id.ratingbar);
                    rating.setRating(Float.parseFloat(hashMapResponse.getData().get("score")));
                }
            }
        });

        list = new ArrayList<CommentBean>();
        adapter = new CommentTotalAdapter(ShopCommentsActivity.this, list);
        pagedListView.setAdapter(adapter);
    }


    /**
     * 请求第一页数据
     */
    private void requireFirstPageDate() {
        final HashMap<String, String> params = new HashMap<String, String>();
        // Always page one with the current filter; used by pull-to-refresh, filter changes and
        // onActivityResult.
        params.put("page", "1");
        params.put("shopid", shopid);
        params.put("containspic", comment_rb1.isChecked() ? "" : "1");
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/commentlist", params, new CompleteCallback<CommentListResponse>(CommentListResponse.class, getITopicApplication()) {
            @Override
            public void onComplete(Response response, CommentListResponse genericsBean) {
                // The refresh indicator and progress dialog are closed before the success check,
                // so neither stays up after a failed request.
                mPtrFrame.refreshComplete();
                progress.dismiss();
                //请求成功
                if (genericsBean.isSuccess()) {
                    // Clearing and refilling the same list object keeps the adapter bound to it.
                    list.clear();
                    list.addAll(genericsBean.getData().getItems());
                    pagedListView.onFinishLoading(genericsBean.getData().hasMore());
                    // Page one is now shown, so the next load-more asks for page 2.
                    pageNumber = 2;
                    if (list.isEmpty()) {
                        pagedListView.showEmptyFooter(ShopCommentsActivity.this, null);
                    } else {
                        // Drops an empty footer left by an earlier empty result.
                        pagedListView.removeEmptyFooter();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    pagedListView.onFinishLoading(false);
                    showErrorToast(genericsBean.getMessage());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen that reports CommentsListActivity.COMMENT_SUBMIT_RESPONSE triggers
        // a reload from page one, whatever the request code.
        if (resultCode == CommentsListActivity.COMMENT_SUBMIT_RESPONSE) {
            requireFirstPageDate();
        }
    }

    /**
     * 检测保存图片的权限
     */
    private void saveImageCheckPermissions(ImageView view, String willSavePictureUrl) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With permission already held the image is saved at once; otherwise the URL is stored and
        // saving waits for onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, perms)) {
            BaseTopicFragment.saveImageByUniversal(this, willSavePictureUrl);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "保存图片需要SD卡读写权限", REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE, perms);
            this.willSavePictureUrl = willSavePictureUrl;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            // Uses the URL stored when the request was made.
            BaseTopicFragment.saveImageByUniversal(this, willSavePictureUrl);
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            showErrorToast("写入SD卡权限被禁止，无法保存图片");
        }
    }
}
