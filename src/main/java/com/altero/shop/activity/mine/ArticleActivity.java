/*
 * Shows a paged, pull-to-refresh list of articles loaded from the server, and opens the tapped
 * article in a web view with its id and title. A pull-down, or the automatic refresh fired shortly
 * after setup, calls requireFirstPageDate, which replaces the list and builds a new adapter.
 * Reaching the end of the list calls the load-more listener, which requests page pageNumber and
 * appends to the same list. The list, adapter and pageNumber are shared by both callbacks and the
 * click handler, so load-more and item clicks rely on a first page having loaded successfully.
 */
package com.altero.shop.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.common.WebViewActivity;
import com.altero.shop.bean.ArticleBean;
import com.altero.shop.bean.ArticleListResponse;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ArticleActivity extends BaseActivity {

    private PagedListView pagedListView;
    /**
     * Holds the rows on screen; a first-page load replaces it, and load-more grows it in place,
     * which is why the adapter sees new items after notifyDataSetChanged.
     */
    private List<ArticleBean> list;
    private MemberAdapter adapter;
    private PtrSimpleFrameLayout mPtrFrame;

    /**
     * Inflated once here and attached as the empty view only when the first page has no items.
     */
    private View mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();

        setTitleName("服务项目");
        findViewById(R.id.title_right).setVisibility(View.GONE);

        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        pagedListView.setDivider(getResources().getDrawable(R.drawable.clear_color));
        pagedListView.setDividerHeight((int) getResources().getDimension(R.dimen.item_space));

        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setEnabledNextPtrAtOnce(true);

        // Keeps the refresh header in its loading state for at least 600 ms, even if the response
        // arrives sooner.
        mPtrFrame.setLoadingMinTime(600);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top, so a downward
                // scroll in the middle of the list does not reload.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pagedListView, header);
            }

        });

        // This delayed auto-refresh is the only initial request: it calls onRefreshBegin and
        // through it requireFirstPageDate about 150 ms after setup.
        mPtrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
    }

    /**
     * 分页下载数据
     */
    private int pageNumber = 1;

    /**
     * Always asks for page 1 and treats the result as a full reset, so a pull-down throws away any
     * pages already appended.
     */
    private void requireFirstPageDate() {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/article/getlist", map, new NetWorkCallback<ArticleListResponse>(ArticleListResponse.class, getITopicApplication()) {
            @Override
            public void onSuccess(Response response, ArticleListResponse responseBean) {
                // The header is closed before the result is checked, so it hides on success and on
                // a server error alike.
                mPtrFrame.refreshComplete();
                if (responseBean.isSuccess()) {
                    list = responseBean.getData().getItems();
                    // The hasMore flag tells the paged view whether reaching the end should
                    // trigger another load-more.
                    pagedListView.onFinishLoading(responseBean.getData().hasMore());

                    // A new adapter over the new list drops the earlier pages instead of merging
                    // them.
                    adapter = new MemberAdapter(ArticleActivity.this, list);
                    pagedListView.setAdapter(adapter);
                    pageNumber = 2;
                    // Passing null clears an empty view left by an earlier empty result once items
                    // exist.
                    pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                } else {
                    // False stops further load-more calls after an error response.
                    pagedListView.onFinishLoading(false);
                    showErrorToast(responseBean.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                mPtrFrame.refreshComplete();
                pagedListView.onFinishLoading(false);
            }
        });
    }

    private void initListener() {
        BackButtonListener();

        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {

            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> map = new HashMap<>();
                map.put("page", "" + pageNumber);
                OkHttpHelper.getInstance().get("http://203.0.113.1/api/article/getlist", map, new NetWorkCallback<ArticleListResponse>(ArticleListResponse.class, getITopicApplication()) {
                    @Override
                    public void onSuccess(Response response, ArticleListResponse t) {
                        if (t.isSuccess()) {
                            list.addAll(t.getData().getItems());
                            adapter.notifyDataSetChanged();
                            pagedListView.onFinishLoading(t.getData().hasMore());
                            // The page counter moves only after a successful page, so an error or
                            // failure leaves it unchanged.
                            pageNumber++;
                        } else {
                            pagedListView.onFinishLoading(false);
                            showErrorToast(t.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        pagedListView.onFinishLoading(false);
                    }
                });


            }
        });

        pagedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header views, so the header count is subtracted: with one
                // header, position 3 maps to list index 2.
                ArticleBean bean = list.get(position - pagedListView.getHeaderViewsCount());
                Intent intent = new Intent(ArticleActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://203.0.113.1/api/article/web?articleid=" + bean.getArticleid());
                intent.putExtra("title", bean.getTitle());
                startActivity(intent);
            }
        });
    }

    /**
     * Caches one row's child views on the row itself, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView cover;
        private TextView subhead_tv;
        private TextView title_tv;
        private TextView time_tv;
    }

    /**
     * Keeps the same list object it was given, so appends made through the activity's list show up
     * after notifyDataSetChanged until the next first-page load swaps in a new adapter.
     */
    private class MemberAdapter extends BaseAdapter {

        private List<ArticleBean> list;
        private LayoutInflater mInflater;
        private FaceManager faceManager;

        public MemberAdapter(Context context, List<ArticleBean> list) {
            this.list = list;
            mInflater = LayoutInflater.from(context);
            faceManager = getITopicApplication().getFaceManager();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and sizes a row only when there is no recycled view; recycled rows get
            // their holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_article, null);

                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.subhead_tv = (TextView) convertView.findViewById(R.id.subhead_tv);

                WindowManager wm = ArticleActivity.this.getWindowManager();
                // The cover height is half of the screen width after subtracting twice the value
                // dip2px returns for 24. For example, if it returns 72 on a 1080-pixel-wide
                // screen, the height is (1080 − 144) / 2 = 468.
                int width = (wm.getDefaultDisplay().getWidth() - ValueUtil.dip2px(ArticleActivity.this, 24) * 2) / 2;
                holder.cover.getLayoutParams().height = width;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ArticleBean bean = list.get(position);

            // Visibility is set on both branches because a recycled row may still carry the state
            // of the item it showed before.
            if (TextUtils.isEmpty(bean.getSubhead())) {
                holder.subhead_tv.setVisibility(View.GONE);
            } else {
                holder.subhead_tv.setVisibility(View.VISIBLE);
                // The subhead is converted to a spannable by the face manager, and mentions in it
                // are then turned into links on the view.
                holder.subhead_tv.setText(faceManager.convertNormalStringToSpannableString(ArticleActivity.this, bean.getSubhead()), TextView.BufferType.SPANNABLE);
                FaceManager.extractMention2Link(holder.subhead_tv);
            }
            // With no picture the cover is hidden; otherwise Glide loads it, with the user photo
            // drawable as placeholder.
            if (TextUtils.isEmpty(bean.getPicture())) {
                holder.cover.setVisibility(View.GONE);
            } else {
                holder.cover.setVisibility(View.VISIBLE);
                GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(bean.getPicture(), false), R.drawable.user_photo, holder.cover);
            }
            holder.title_tv.setText(bean.getTitle());
            holder.time_tv.setText(bean.getTimeString());
            return convertView;
        }
    }

}
