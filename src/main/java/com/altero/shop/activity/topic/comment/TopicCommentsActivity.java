/*
 * Shows one topic as the header of a paged comment list, with pull-to-refresh and load-more.
 * onCreate builds the views in initView, which either uses a TopicBean passed in the intent or
 * fetches the topic by tid, and then initListener registers for praise-count changes and starts
 * the first load. Load-more requests the page held in pageNumber and appends it to the list.
 * Pull-to-refresh and a returned comment submission reload page 1 and replace the list. Saving an
 * image from the header first checks for storage permission and keeps the URL until the grant
 * callback arrives.
 */
package com.altero.shop.activity.topic.comment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.topic.BaseTopicFragment;
import com.altero.shop.activity.topic.VideoFullActivity;
import com.altero.shop.activity.topic.layout.PictureGridLayout;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.bean.CommentListResponse;
import com.altero.shop.bean.PraiseResponse;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.bean.TopicDetailResponse;
import com.altero.shop.manager.HomeManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registered with HomeManager as a praise-count listener from initListener until onDestroy, and
 * receives EasyPermissions results for the image-save request.
 */
public class TopicCommentsActivity extends BaseActivity implements HomeManager.TopicPraiseCountChangeListener, EasyPermissions.PermissionCallbacks {

    private PagedListView pagedListView;
    private String tid;
    /**
     * Next page to request on load-more: it starts at 1, goes up by one after each successful
     * load, and is set to 2 after a page-1 refresh.
     */
    private int pageNumber = 1;
    private CommentTotalAdapter adapter;
    /**
     * The adapter holds this same list, and both callbacks change it in place and then notify the
     * adapter, so it must not be swapped for a new list object.
     */
    private List<CommentBean> list;
    /**
     * Null until known: it is set from the intent extra or from the detail response, and praise
     * updates are ignored while it is null.
     */
    private TopicBean topicBean;
    private TopicDetailHeaderLayout header;
    private PtrSimpleFrameLayout mPtrFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);

        // initView must run first, because initListener uses the pagedListView, list and adapter
        // that initView creates.
        initView();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.title_right).setVisibility(View.GONE);
        setTitleName("评论");

        // Paired with the removal in onDestroy.
        getITopicApplication().getHomeManager().addOnTopicPraiseCountChangeListener(this);

        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                Map<String, String> params = new HashMap<>();
                // The page number is read at call time, so the first call sends page=1.
                params.put("page", "" + pageNumber);
                params.put("tid", tid);
                OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/commentlist",
                        params,
                        new CompleteCallback<CommentListResponse>(CommentListResponse.class, getITopicApplication()) {
                            @Override
                            public void onComplete(Response response, CommentListResponse result) {
                                if (result.isSuccess()) {
                                    List<CommentBean> comments = result.getData().getItems();
                                    list.addAll(comments);
                                    // hasMore tells the list whether it may fire further load-more
                                    // requests.
                                    pagedListView.onFinishLoading(result.getData().hasMore());

                                    if (list.isEmpty()) {
                                        pagedListView.showEmptyFooter(TopicCommentsActivity.this, null);
                                    }
                                    // Advanced only on success: once page 1 arrives, pageNumber
                                    // becomes 2, so the next scroll to the end asks for page=2.
                                    pageNumber++;
                                    adapter.notifyDataSetChanged();

                                } else {
                                    // On failure pageNumber keeps its value, and passing false
                                    // stops further automatic loading.
                                    pagedListView.onFinishLoading(false);
                                    showErrorToast(result.getMessage());
                                }
                            }
                        }
                );
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        // Resets the counter and triggers the load-more listener above, which fetches page 1 as
        // the initial content.
        pageNumber = 1;
        pagedListView.startToGetMore();
    }

    private void initView() {
        initProgressDialog();

        topicBean = (TopicBean) getIntent().getSerializableExtra("TopicBean");
        // Without a TopicBean extra only a tid is given, so the header is built with its topic
        // body hidden and is filled in when the detail request returns.
        if (topicBean == null) {
            header = new TopicDetailHeaderLayout(TopicCommentsActivity.this);

            tid = getIntent().getStringExtra("tid");
            header.findViewById(R.id.topic_body_ll).setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            params.put("tid", "" + tid);
            OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/detail",
                    params,
                    new CompleteCallback<TopicDetailResponse>(TopicDetailResponse.class, getITopicApplication()) {
                        @Override
                        public void onComplete(Response response, TopicDetailResponse result) {
                            if (result.isSuccess()) {
                                topicBean = result.getData();
                                // Swaps the loading image for the body before binding.
                                // initHeaderListener must follow header.initView, because
                                // pictureGridLayout is only assigned there.
                                header.findViewById(R.id.loading_iv).setVisibility(View.GONE);
                                header.findViewById(R.id.topic_body_ll).setVisibility(View.VISIBLE);
                                header.initView(TopicCommentsActivity.this, topicBean);
                                initHeaderListener();

                            } else {
                                showErrorToast(result.getMessage());
                            }
                        }
                    }
            );
        } else {
            tid = topicBean.getTid();
            header = new TopicDetailHeaderLayout(TopicCommentsActivity.this);
            // The data is already at hand, so the loading image is hidden at once and the header
            // is bound straight away.
            header.findViewById(R.id.loading_iv).setVisibility(View.GONE);
            header.initView(TopicCommentsActivity.this, topicBean);
            initHeaderListener();
        }

        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        // Keeps the refresh indicator visible for at least 600 ms.
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down only starts a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);

            }
        });

        // The topic header scrolls with the comments as the list's first row.
        pagedListView.addHeaderView(header);

        list = new ArrayList<>();
        adapter = new CommentTotalAdapter(this, list);
        pagedListView.setAdapter(adapter);
    }

    private void initHeaderListener() {
        header.pictureGridLayout.setOnSpecialClickListener(new PictureGridLayout.SpecialClickListener() {
            @Override
            public void onVideoClick(String tid, String videoUrl, String cover) {
                Intent intent = new Intent(TopicCommentsActivity.this, VideoFullActivity.class);
                intent.putExtra("videourl", videoUrl);
                intent.putExtra("cover", cover);
                TopicCommentsActivity.this.startActivity(intent);
            }

            @Override
            public void onRedPacketClick(String tid, String userid) {

            }

            @Override
            public void onSaveImageClick(ImageView view, String url) {
                saveImageCheckPermissions(view, url);
            }


        });
    }

    /**
     * Reloads page 1 and replaces the list contents; used by pull-to-refresh and after a comment
     * is submitted.
     */
    private void requireFirstPageDate() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + 1);
        params.put("tid", tid);
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/topic/commentlist",
                params,
                new CompleteCallback<CommentListResponse>(CommentListResponse.class, getITopicApplication()) {
                    @Override
                    public void onComplete(Response response, CommentListResponse result) {
                        // Both indicators are closed before the result is checked, so they also
                        // close when the request fails.
                        mPtrFrame.refreshComplete();
                        progress.dismiss();

                        if (result.isSuccess()) {
                            list.clear();
                            list.addAll(result.getData().getItems());
                            pagedListView.onFinishLoading(result.getData().hasMore());
                            // Page 1 is now loaded, so the next load-more requests page 2.
                            pageNumber = 2;

                            // The footer is toggled both ways, because a refresh can turn an empty
                            // list into a filled one or the reverse.
                            if (list.isEmpty()) {
                                pagedListView.showEmptyFooter(TopicCommentsActivity.this,null);
                            } else {
                                pagedListView.removeEmptyFooter();
                            }

                            adapter.notifyDataSetChanged();

                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(result.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void onTopicPraiseCountChanged(PraiseResponse praiseResponse) {
        progress.dismiss();
        // Events for other topics, or before the topic's detail has arrived, are ignored.
        if (topicBean != null && tid.equals(praiseResponse.getTopicid())) {
            // Copies the new count and liked flag into the shared bean, then has the header redraw
            // its praise button from that bean.
            topicBean.setLikecount(praiseResponse.getPraiseCnt());
            topicBean.setLiked(praiseResponse.isStillPraise());
            header.setPraiseStatus(topicBean);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so that HomeManager no longer calls back into a destroyed activity.
        getITopicApplication().getHomeManager().removeOnTopicPraiseCountChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code sent back after a comment was submitted
        if (resultCode == CommentsListActivity.COMMENT_SUBMIT_RESPONSE) {
            // The header's comment button starts CommentSubmitActivity for a result on this
            // activity, so reloading page 1 brings the new comment into the list. Only the result
            // code is checked here, not the request code.
            requireFirstPageDate();
        }
    }

    private static final int REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE = 406;
    private String willSavePictureUrl;

    /**
     * Saves at once when storage permission is already held. Otherwise it asks for permission and
     * keeps the URL for onPermissionsGranted.
     */
    private void saveImageCheckPermissions(ImageView view, String url) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            BaseTopicFragment.saveImageByUniversal(this, url);
        } else {
            EasyPermissions.requestPermissions(this, "保存图片需要SD卡读写权限",
                    REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE, perms);
            // The grant callback arrives after this method returns, so the URL is stored in time.
            // A later request overwrites it, so only the last URL is saved.
            willSavePictureUrl = url;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            // Saves the URL that was kept when the permission request was made.
            BaseTopicFragment.saveImageByUniversal(TopicCommentsActivity.this, willSavePictureUrl);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUIRE_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            showErrorToast("写入SD卡权限被禁止，无法保存图片");
        }
    }

}
