/*
 * Shows a pull-to-refresh, paged list of categories fetched from the shop API and returns the one
 * the user taps to the calling screen. A refresh 150 ms after creation, and each later pull, loads
 * page 1, builds a new adapter and sets the page counter to 2. Load-more requests then use and
 * advance that counter, appending into the same list object the adapter holds. When the
 * "showUnlimit" extra is true, a "不限" entry with an empty category id is put first in each freshly
 * loaded list.
 */
package com.altero.shop.activity.shop.require;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.CategoryBean;
import com.altero.shop.bean.CategoryListResponse;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.views.PagedListView;
import com.altero.shop.views.PtrSimpleFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 类别选择界面
 */
public class CategoryActivity extends BaseActivity{
    /**
     * Passed to setResult as the result code rather than RESULT_OK, so the caller must compare the
     * result code against this constant.
     */
    public static final int Category_SELECT =0x9998;
    private PagedListView pagedListView;
    private MemberAdapter adapter;
    private List<CategoryBean> list;
    private View mEmptyLayout;
    private PtrSimpleFrameLayout mPtrFrame;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_refresh_paged_title);
        initView();
        initListener();
    }

    private void initView() {
        initProgressDialog();
        setTitleName("选择类别");
        findViewById(R.id.title_right).setVisibility(View.GONE);

        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.listview_empty, null);
        pagedListView = (PagedListView) findViewById(R.id.paged_listview);
        // 初始化下拉刷新
        mPtrFrame = (PtrSimpleFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // The refresh header is kept up for at least 600 ms per load, so a fast response does not
        // flash it.
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.setLoadingMinTime(600);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requireFirstPageDate();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,pagedListView, header);
            }
        });
        // Refreshes once 150 ms after setup, giving the frame time to lay out before the header is
        // shown.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
    }
    private void requireFirstPageDate() {
        HashMap<String, String> param = new HashMap<>();
        param.put("page", "" + 1);
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/shop/categorylist", param, new NetWorkCallback<CategoryListResponse>(CategoryListResponse.class, getITopicApplication()) {
            @Override
            public void onSuccess(Response response, CategoryListResponse categoryResponse) {
                // Collapses the header before anything else, so it closes whether or not the
                // server reports success.
                mPtrFrame.refreshComplete();
                if (categoryResponse.isSuccess()) {
                    // A refresh replaces the list wholesale; a new adapter below wraps it,
                    // dropping any pages loaded before.
                    list = categoryResponse.getData().getItems();
                    if(getIntent().getBooleanExtra("showUnlimit",false)){ //添加“不限”选项
                        CategoryBean allGoods = new CategoryBean();
                        allGoods.setCategoryid("");
                        allGoods.setTitle("不限");
                        list.add(0, allGoods);
                    }
                    // hasMore decides whether the list keeps offering load-more after this page.
                    pagedListView.onFinishLoading(categoryResponse.getData().hasMore());
                    adapter = new MemberAdapter(CategoryActivity.this, list);
                    pagedListView.setAdapter(adapter);
                    // Page 1 is loaded, so the next load-more asks for page 2.
                    pageNumber = 2;
                    // With "showUnlimit" set, the list holds at least the "不限" entry and the empty
                    // layout is never shown.
                    pagedListView.setEmptyView(list.isEmpty() ? mEmptyLayout : null);
                } else {
                    pagedListView.onFinishLoading(false);
                    showErrorToast(categoryResponse.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                mPtrFrame.refreshComplete();
                // Stops further load-more, since no page was loaded to continue from.
                pagedListView.onFinishLoading(false);
            }
        });
    }
    /**
     * Next page for load-more; only advanced after a successful page, so after a failure the same
     * page is requested again. Example: refresh sets 2, a loaded page 2 makes it 3.
     */
    private int pageNumber = 1;
    private void initListener() {
        BackButtonListener();
        pagedListView.setOnLoadMoreListener(new PagedListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                HashMap<String, String> param = new HashMap<>();
                param.put("page", "" + pageNumber);

                OkHttpHelper.getInstance().get("http://203.0.113.10/api/shop/categorylist", param,
                        new NetWorkCallback<CategoryListResponse>(CategoryListResponse.class, getITopicApplication()) {
                            @Override
                            public void onSuccess(Response response, CategoryListResponse categoryResponse) {
                                if (categoryResponse.isSuccess()) {
                                    // The adapter holds this same list object, so appending here
                                    // and notifying is enough to show the new rows.
                                    list.addAll(categoryResponse.getData().getItems());
                                    adapter.notifyDataSetChanged();
                                    pagedListView.onFinishLoading(categoryResponse.getData().hasMore());
                                    pageNumber++;
                                } else {
                                    pagedListView.onFinishLoading(false);
                                    showErrorToast(categoryResponse.getMessage());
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
                // Positions count header rows; with one header, a tap at position 1 maps to list
                // index 0.
                CategoryBean selectedResult = list.get(position - pagedListView.getHeaderViewsCount());
                Intent intent = new Intent();
                intent.putExtra("CategoryBean",selectedResult);
                setResult(Category_SELECT,intent);
                finish();
            }
        });
    }

    /**
     * Caches the row's TextView on the recycled view so rebinding skips findViewById.
     */
    private static class ViewHolder {
        private TextView item_name;
    }

    /**
     * Adapter over the activity's list reference; it keeps no copy, so changes to the list appear
     * after notifyDataSetChanged.
     */
    private class MemberAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<CategoryBean> list;

        public MemberAdapter(Context context, List<CategoryBean> list) {
            this.list = list;
            mInflater = LayoutInflater.from(context);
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
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view; otherwise it reuses the holder
            // stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_city, null);
                holder.item_name = (TextView) convertView.findViewById(R.id.name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CategoryBean basicBean = list.get(position);
            // Concatenating with an empty string ensures setText always receives a String.
            holder.item_name.setText("" + basicBean.getTitle());
            return convertView;
        }
    }
}
